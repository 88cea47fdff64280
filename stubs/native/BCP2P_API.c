/*
 * Stands in for the camera SDK's library libBCP2P_API, which com.android.bc.api.JniAPI loads before
 * libJniAPI. The app calls nothing in it directly (all natives are in libJniAPI, JniAPI.c), so the
 * stand-in is an empty library that only has to load.
 */
typedef int BCP2P_API_stand_in_is_empty;
