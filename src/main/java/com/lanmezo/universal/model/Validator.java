/*
 * Provides the checks used by Input. Static factories build one concrete validator per kind, and
 * each kind implements isValid for a single rule: a full-string regex match, JSON parsing, a plain
 * type test or accept-all. Each factory call returns a new instance holding only its
 * configuration, so validators keep no state between checks.
 */
package com.lanmezo.universal.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Validator {

    public static Validator ofRegex(final String regex) {
        return new RegexValidator(regex);
    }

    public static Validator ofEnum(final EnumSet<?> values) {
        return new EnumValidator(values);
    }

    public static Validator ofJson(final JsonValidator.Type type) {
        return new JsonValidator(type);
    }

    public static Validator ofBoolean() {
        return new BooleanValidator();
    }

    public static Validator ofInteger() {
        return new IntegerValidator();
    }

    public static Validator ofLong() {
        return new LongValidator();
    }

    public static Validator ignore() {
        return new IgnoreValidator();
    }

    public abstract boolean isValid(@Nullable final Object value);

    @Override
    public abstract String toString();

    public static class RegexValidator extends Validator {

        private final String regex;

        RegexValidator(final String regex) {
            this.regex = regex;
        }

        @Override
        public boolean isValid(final Object value) {
            // Pattern.matches compiles the regex on every call and needs the whole string to
            // match. A non-String value throws ClassCastException, and null throws
            // NullPointerException.
            return Pattern.matches(regex, (String) value);
        }

        public String regex() {
            return regex;
        }

        @Override
        public String toString() {
            return "RegexValidator{" +
                    "regex='" + regex + '\'' +
                    '}';
        }
    }

    public static class EnumValidator extends Validator {

        private final EnumSet<?> values;

        EnumValidator(final EnumSet<?> values) {
            this.values = values;
        }

        @Override
        public boolean isValid(@Nullable final Object value) {
            // EnumSet.contains returns false for null or for a constant of another enum, so those
            // cases are invalid rather than errors.
            return values.contains(value);
        }

        public EnumSet<?> values() {
            // Returns a copy, so callers cannot change the set this validator checks against.
            return EnumSet.copyOf(values);
        }

        @Override
        public String toString() {
            return "EnumValidator{" +
                    "values=" + values +
                    '}';
        }
    }

    public static class JsonValidator extends Validator {
        @NonNull
        private final Type type;

        JsonValidator(@NonNull final Type type) {
            this.type = type;
        }

        @NonNull
        public Type type() {
            return type;
        }

        @Override
        public boolean isValid(@Nullable Object value) {
            // Null and empty strings are rejected before parsing; any other non-String value
            // throws ClassCastException on the cast.
            if (value == null || ((String) value).isEmpty()) {
                return false;
            }

            try {
                switch (type) {
                    case OBJECT:
                        // The parse is done only to see whether it throws; with OBJECT, "{}"
                        // passes while "[1]" fails.
                        new JSONObject((String) value);
                        break;
                    case ARRAY:
                        new JSONArray((String) value);
                        break;
                }
                return true;
            } catch (final JSONException e) {
                return false;
            }
        }

        @Override
        public String toString() {
            return "JsonValidator{}";
        }

        public enum Type {
            OBJECT, ARRAY;
        }
    }

    public static class BooleanValidator extends Validator {

        BooleanValidator() {
        }

        @Override
        public boolean isValid(@Nullable final Object value) {
            // Only a Boolean object counts; the string "true" and null are invalid.
            return value instanceof Boolean;
        }

        @Override
        public String toString() {
            return "BooleanValidator{}";
        }
    }


    public static class IntegerValidator extends Validator {

        IntegerValidator() {
        }

        @Override
        public boolean isValid(@Nullable final Object value) {
            // The type check is exact: a Long such as 5L is rejected even if it fits in an int.
            return value instanceof Integer;
        }

        @Override
        public String toString() {
            return "IntegerValidator{}";
        }
    }

    public static class LongValidator extends Validator {

        LongValidator() {
        }

        @Override
        public boolean isValid(@Nullable final Object value) {
            // Likewise an Integer is rejected; the value must be boxed as Long.
            return value instanceof Long;
        }

        @Override
        public String toString() {
            return "LongValidator{}";
        }
    }

    static class IgnoreValidator extends Validator {

        @Override
        public boolean isValid(@Nullable Object value) {
            // Accepts every value, null included.
            return true;
        }

        @Override
        public String toString() {
            return "IgnoreValidator{}";
        }
    }
}
