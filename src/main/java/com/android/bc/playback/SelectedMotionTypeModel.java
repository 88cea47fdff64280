/*
 * Stores a chosen set of detection types (people, vehicle, face, animal, motion) as bit flags in
 * one serializable int, set either whole with setValue or flag by flag with setData, and read back
 * one flag at a time.
 */
package com.android.bc.playback;

import android.util.Log;

import java.io.Serializable;

public class SelectedMotionTypeModel implements Serializable {
    public static final int BC_AI_TYPE_PEOPLE = 0x01;
    public static final int BC_AI_TYPE_VEHICLE = 0x02;
    public static final int BC_AI_TYPE_FACE = 0x04;
    public static final int BC_AI_TYPE_ANIMAL = 0x08;
    public static final int BC_MD_TYPE = 0x10;

    public static final int BC_AI_TYPE_IDX_PEOPLE = 0;
    public static final int BC_AI_TYPE_IDX_VEHICLE = 1;
    public static final int BC_AI_TYPE_IDX_FACE = 2;
    public static final int BC_AI_TYPE_IDX_ANIMAL = 3;
    public static final int BC_AI_TYPE_IDX_MD = 4;

    /**
     * The default selects people, vehicle and motion: 0x01 | 0x02 | 0x10 = 0x13.
     */
    private int aiType = BC_AI_TYPE_PEOPLE | BC_AI_TYPE_VEHICLE | BC_MD_TYPE;

    /**
     * Stores the raw mask unchecked; bits outside the five flags are kept but no getter reads
     * them.
     */
    public void setValue(int value) {
        aiType = value;
    }

    /**
     * The mask is rebuilt from zero, so unchecked types are cleared. People plus motion gives 0x01
     * | 0x10 = 0x11.
     */
    public void setData(boolean isSelectedPeopleType, boolean isSelectVehicleType, boolean isSelectedFaceType,
                        boolean isSelectedAnimalType, boolean isSelectedMdType) {
        aiType = 0;

        if (isSelectedPeopleType) aiType |= BC_AI_TYPE_PEOPLE;
        if (isSelectVehicleType) aiType |= BC_AI_TYPE_VEHICLE;
        if (isSelectedFaceType) aiType |= BC_AI_TYPE_FACE;
        if (isSelectedAnimalType) aiType |= BC_AI_TYPE_ANIMAL;
        if (isSelectedMdType) aiType |= BC_MD_TYPE;
        Log.d(this.getClass().toString(), "setData: aiType = " + aiType);
    }

    public boolean isSelectedPeopleType() {
        return (aiType & BC_AI_TYPE_PEOPLE) != 0;
    }

    public boolean isSelectedVehicleType() {
        return (aiType & BC_AI_TYPE_VEHICLE) != 0;
    }

    public boolean isSelectedFaceType() {
        return (aiType & BC_AI_TYPE_FACE) != 0;
    }

    public boolean isSelectedAnimalType() {
        return (aiType & BC_AI_TYPE_ANIMAL) != 0;
    }

    public boolean isSelectedMdType() {
        return (aiType & BC_MD_TYPE) != 0;
    }

}
