/*
 * Holds immutable codec tuning values: Opus settings for audio and VP8 settings for video, created
 * through fluent builders from audio() and video(). Each builder keeps mutable fields, and build()
 * copies their current values into a new immutable object, so one builder can produce several
 * independent snapshots.
 */
package net.midanex.sdk.util;

import android.support.annotation.IntRange;

public final class EncodingParameters {

    private EncodingParameters() {
    }

    /*
     * creators
     */

    public static Audio.Builder audio() {
        return new Audio.Builder();
    }

    public static Video.Builder video() {
        return new Video.Builder();
    }

    /*
     * types
     */

    public static final class Audio {

        /**
         * No range checks happen here; the IntRange annotations on the builder are lint hints only
         * and are not enforced at runtime.
         */
        private final int opusComplexity;
        private final int opusBitrate;

        private Audio(int opusComplexity, int opusBitrate) {
            this.opusComplexity = opusComplexity;
            this.opusBitrate = opusBitrate;
        }

        public int opusBitrate() {
            return this.opusBitrate;
        }

        public int opusComplexity() {
            return this.opusComplexity;
        }

        @Override
        public String toString() {
            return "Audio{" +
                    "opusComplexity=" + opusComplexity +
                    ", opusBitrate=" + opusBitrate +
                    '}';
        }

        /*
         * builders
         */

        public static final class Builder {
            /**
             * These fields have no defaults, so a value never set builds as 0.
             */
            @IntRange(from=0, to=10) private int opusComplexity;
            @IntRange(from=16 * 1000, to=64 * 1000) private int opusBitrate;

            /**
             * Setters return the same builder for chaining and may be called in any order before
             * build().
             */
            public Builder opusComplexity(@IntRange(from=0, to=10) int opusComplexity) {
                this.opusComplexity = opusComplexity;
                return Builder.this;
            }

            public Builder opusBitrate(@IntRange(from=16 * 1000, to=64 * 1000) int opusBitrate) {
                this.opusBitrate = opusBitrate;
                return Builder.this;
            }

            public Audio build() {
                return new Audio(opusComplexity, opusBitrate);
            }
        }
    }

    public static final class Video {

        private final int vp8CpuUsage;
        private final int threads;
        private final boolean noiseSensitivity;

        /**
         * Public, so a Video can also be made directly, bypassing the builder and its defaults.
         */
        public Video(int vp8CpuUsage, int threads, boolean noiseSensitivity) {
            this.vp8CpuUsage = vp8CpuUsage;
            this.threads = threads;
            this.noiseSensitivity = noiseSensitivity;
        }

        public int vp8CpuUsage() {
            return vp8CpuUsage;
        }

        public int threads() {
            return threads;
        }

        public boolean noiseSensitivity() {
            return noiseSensitivity;
        }

        @Override
        public String toString() {
            return "Video{" +
                    "vp8CpuUsage=" + vp8CpuUsage +
                    ", threads=" + threads +
                    ", noiseSensitivity=" + noiseSensitivity +
                    '}';
        }

        /*
         * builders
         */

        public static final class Builder {

            /**
             * Unlike the audio builder, these fields have defaults, so video().build() works
             * without calling any setter.
             */
            @IntRange(from=-16, to=16) private int vp8CpuUsage = -4;
            @IntRange(from=0, to=8) private int threads = 0;
            private boolean noiseSensitivity = false;

            public Builder vp8CpuUsage(@IntRange(from=-16, to=16) int vp8CpuUsage) {
                this.vp8CpuUsage = vp8CpuUsage;
                return Builder.this;
            }

            public Builder threads(@IntRange(from=0, to=8) int threads) {
                this.threads = threads;
                return Builder.this;
            }

            public Builder noiseSensitivity(boolean noiseSensitivity) {
                this.noiseSensitivity = noiseSensitivity;
                return Builder.this;
            }

            /**
             * Copies the current values, so later setter calls do not change a Video already
             * built.
             */
            public Video build() {
                return new Video(vp8CpuUsage, threads, noiseSensitivity);
            }
        }
    }
}
