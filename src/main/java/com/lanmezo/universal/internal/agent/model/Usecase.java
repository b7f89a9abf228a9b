/*
 * Holds a usecase's id, name, call distribution and mobile type. Two enums map external values
 * back to constants through linear lookups that return null for unknown values.
 */
package com.lanmezo.universal.internal.agent.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@Keep
public class Usecase {
    public final int id;
    public final String name;
    public final CallDistribution distribution;
    public final MobileType mobileType;

    public Usecase(int id, String name, CallDistribution distribution, MobileType mobileType) {
        this.id = id;
        this.name = name;
        this.distribution = distribution;
        this.mobileType = mobileType;
    }

    public enum MobileType {
        /**
         * Each constant carries its external string; find matches on that string, not on the
         * constant name.
         */
        A2A("agent_to_agent"),
        A2G("agent_to_guest");

        MobileType(@NonNull String value) {
            this.value = value;
        }

        @Nullable
        public static MobileType find(@Nullable String key) {
            for (MobileType mobileType : values()) {
                // Calling equals on the constant's value means a null key matches nothing and
                // yields null.
                if (mobileType.value.equals(key)) {
                    return mobileType;
                }
            }
            return null;
        }

        private String value;
    }

    public enum CallDistribution {
        /**
         * The codes are not ordinals: find(4) gives DIRECT, find(0) gives ACD, and any other
         * number gives null.
         */
        DIRECT(4),
        ACD(0);

        CallDistribution(int value) {
            this.value = value;
        }

        @Nullable
        public static CallDistribution find(int id) {
            for (CallDistribution type : values()) {
                if (type.value == id) {
                    return type;
                }
            }
            return null;
        }

        private int value;
    }
}
