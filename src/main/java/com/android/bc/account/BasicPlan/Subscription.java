/*
 * Data holders for the account's subscription and for a plan. The subscription carries an active
 * flag, a status, a next-switch time, its current cycle and its plan. Each plan carries metadata
 * and a standard price with a billing interval. The classes have only getters, so their fields are
 * filled from outside, and any field left unset keeps its Java default of false, 0 or null.
 */
package com.android.bc.account.BasicPlan;

/**
 * The account's cloud storage subscription as the shop answers it, and (PlanBean) each plan that
 * the shop offers.
 */
public class Subscription {
    private boolean isActive;
    private String status;
    private long nextSwitchableAt;
    /**
     * Nested objects can be null when absent, so a chain such as
     * getPlan().getCycle().getStandard().getInterval() needs a check at each step.
     */
    private Cycle cycle;
    private PlanBean plan;

    /**
     * Boolean getters use the get prefix with the field's own name, for example getIsActive for
     * isActive.
     */
    public boolean getIsActive() {
        return isActive;
    }

    public String getStatus() {
        return status;
    }

    public long getNextSwitchableAt() {
        return nextSwitchableAt;
    }

    public Cycle getCycle() {
        return cycle;
    }

    public PlanBean getPlan() {
        return plan;
    }

    public static class Cycle {
        private long startedAt;
        private long endingAt;

        public long getStartedAt() {
            return startedAt;
        }

        public long getEndingAt() {
            return endingAt;
        }
    }

    public static class PlanBean {
        private String id;
        private String title;
        private String serialName;
        private boolean isDisable;
        private Metadata metadata;
        private PlanCycle cycle;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSerialName() {
            return serialName;
        }

        public boolean getIsDisable() {
            return isDisable;
        }

        public Metadata getMetadata() {
            return metadata;
        }

        public PlanCycle getCycle() {
            return cycle;
        }

        public static class Metadata {
            private long deviceQuantity;
            private long storageCapacity;
            private long videoLifeTime;

            public long getDeviceQuantity() {
                return deviceQuantity;
            }

            public long getStorageCapacity() {
                return storageCapacity;
            }

            public long getVideoLifeTime() {
                return videoLifeTime;
            }
        }

        public static class PlanCycle {
            private Standard standard;

            public Standard getStandard() {
                return standard;
            }
        }

        public static class Standard {
            /**
             * The price is kept as text exactly as received, not as a number.
             */
            private String salePrice;
            private Interval interval;

            public String getSalePrice() {
                return salePrice;
            }

            public Interval getInterval() {
                return interval;
            }
        }

        public static class Interval {
            private int frequency;
            /**
             * The unit is a free string rather than an enum, so any value passes through
             * unchanged.
             */
            private String unit;

            public int getFrequency() {
                return frequency;
            }

            public String getUnit() {
                return unit;
            }
        }
    }
}
