/*
 * Provides a single call button whose look and bar slot follow its enabled state, together with
 * the `Type` enum that defines every button kind. Config strings list `Type` ordinals;
 * `Type.valuesOf` parses them, and `Type.inflate` builds a themed, tinted button wired to a
 * `CallButtonBar`. When the enabled state changes, the button's layout weight, alpha and vertical
 * offset move together, so disabled buttons collapse and slide out of the bar. The tint is a
 * `ColorStateList` that is resolved again on each drawable-state change.
 */
package com.lanmezo.universal.internal.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.lanmezo.universal.R;

public class CallButtonImageView extends AppCompatImageView {
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final AnimatorSet EMPTY_ANIMATOR_SET = new AnimatorSet();

    /**
     * Set through `setType`, which also loads the button's drawable; `CallButtonBar` chooses each
     * button's behaviour by this value.
     */
    private Type type;
    @Nullable
    private AnimatorSet animator;
    private ColorStateList tint;

    public CallButtonImageView(Context context) {
        super(context);
    }

    public CallButtonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallButtonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setType(Type type) {
        this.type = type;
        setImageResource(type.drawable_2);
    }

    public Type getType() {
        return type;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful tint needs resolving again, because a stateless one already has its
        // single colour applied.
        if (tint != null && tint.isStateful())
            updateTintColor();
    }

    /**
     * The tint colour is looked up for the current drawable state, with transparent as the
     * fallback. Passing null clears both the stored tint and the filter.
     */
    public void setColorFilter(@Nullable ColorStateList tint) {
        this.tint = tint;
        if (tint == null)
            super.setColorFilter(null);
        else
            super.setColorFilter(tint.getColorForState(getDrawableState(), Color.TRANSPARENT));
    }

    private void updateTintColor() {
        setColorFilter(this.tint.getColorForState(getDrawableState(), Color.TRANSPARENT));
    }

    @Override
    public void setEnabled(boolean enabled) {
        final boolean changed = enabled != isEnabled();
        super.setEnabled(enabled);
        // Focusability follows the enabled state, so a collapsed button can't take focus.
        super.setFocusable(enabled);

        if (changed) {
            // A running animation is cancelled first, so it doesn't fight the new one over the
            // same properties.
            if (animator != null && animator.isStarted())
                animator.cancel();
            // The first change is applied without animation
            if (animator == null) {
                // At this point `animator` is null only during the first call, so the first state
                // change jumps straight to its end values.
                setWeight(getWeightForVisibility(enabled));
                setAlpha(getAlphaForVisibility(enabled));
                setTranslationY(getTranslationYForVisibility(enabled));
            } else {
                // Every later change animates from the current values, which makes a quick toggle
                // reverse smoothly from where it stopped.
                AnimatorSet set = createAnimator(enabled);
                set.start();
                animator = set;
            }
        }

        // Marks that the first call has happened, even when nothing changed. The shared empty set
        // is never started, so the cancel check above skips it.
        if (animator == null)
            animator = EMPTY_ANIMATOR_SET;
    }

    @NonNull
    private AnimatorSet createAnimator(boolean enabled) {
        final AnimatorSet animator = new AnimatorSet();
        // Each `ObjectAnimator` finds its setter by property name, which is why `getWeight` and
        // `setWeight` carry `@Keep`.
        animator.playTogether(ObjectAnimator.ofFloat(this, "weight", getWeightForVisibility(enabled)),
                ObjectAnimator.ofFloat(this, "alpha", getAlphaForVisibility(enabled)),
                ObjectAnimator.ofFloat(this, "translationY", getTranslationYForVisibility(enabled)));
        // An appearing button overshoots slightly, and a disappearing one speeds up as it leaves.
        if (enabled)
            animator.setInterpolator(OVERSHOOT_INTERPOLATOR);
        else
            animator.setInterpolator(ACCELERATE_INTERPOLATOR);
        return animator;
    }

    private float getTranslationYForVisibility(boolean enabled) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        final boolean isTop = (params instanceof LinearLayout.LayoutParams) && ((LinearLayout.LayoutParams) params).gravity == Gravity.TOP;
        final float height = getResources().getDimension(R.dimen.universal_call_button_bar_height);
        // A disabled button moves by twice the bar height: upward for TOP gravity and downward
        // otherwise. If the dimension resolves to 48px, the offset is 96px down.
        return enabled ? 0F : 2F * ((isTop ? -height : height));
    }

    private float getWeightForVisibility(boolean visible) {
        return visible ? 1F : 0F;
    }

    @Keep
    public float getWeight() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams)
            return ((LinearLayout.LayoutParams) params).weight;
        // Without `LinearLayout` params there is no weight, so the enabled state gives the value
        // the animation starts from.
        return isEnabled() ? 1F : 0F;
    }

    @Keep
    public void setWeight(float weight) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
            // The parent lays out again only when the weight actually changes, since the animator
            // calls this setter on every frame.
            if (linearLayoutParams.weight != weight) {
                linearLayoutParams.weight = weight;
                final ViewParent parent = getParent();
                if (parent != null) parent.requestLayout();
            }
        }
    }

    private float getAlphaForVisibility(boolean visible) {
        return visible ? 1F : 0F;
    }

    /**
     * Config strings store these constants by ordinal, so moving, inserting or removing a constant
     * changes which button an existing string means.
     */
    public enum Type {
        MICRO(R.drawable.universal_icon_call_micro),
        VIDEO(R.drawable.universal_icon_call_video),
        VIDEO_SOURCE(R.drawable.universal_icon_call_video_source) {
            @Override
            @Nullable
            CallButtonImageView inflate(@NonNull Context context, @NonNull CallButtonBar callButtonBar) {
                // A local bar gets no camera-switch button on a device with fewer than two
                // cameras; a remote bar always gets one.
                if (!callButtonBar.isRemote() && getNumberOfCameras() < 2)
                    return null;
                return super.inflate(context, callButtonBar);
            }
        },
        AUDIO_SOURCE(R.drawable.universal_icon_call_audio_source),
        VIDEO_PAUSE_RESUME(R.drawable.universal_icon_call_pause_resume),
        SHARE_MEDIA(R.drawable.universal_icon_call_share),
        FLASH(R.drawable.universal_icon_call_flash),
        ERASE(R.drawable.universal_icon_call_erase),
        SHARE_STOP(R.drawable.universal_icon_call_share),
        RECORDING_PAUSE_RESUME(R.drawable.universal_icon_call_recording_pause_resume),
        SHARE_PHOTO(R.drawable.universal_icon_call_share_photo),
        SHARE_PICTURE(R.drawable.universal_icon_call_share_picture),
        GEOLOCATION(R.drawable.universal_icon_call_geolocation),
        SAVE_MEDIA(R.drawable.universal_icon_call_save_media),
        SNAPSHOT(R.drawable.universal_icon_call_share_photo),
        SCREENCAST(R.drawable.universal_icon_call_screencast),
        MESSAGES(R.drawable.universal_icon_call_messaging),
        HANGUP(R.drawable.universal_icon_call_hangup) {
            @Override
            @Nullable
            CallButtonImageView inflate(@NonNull Context context, @NonNull CallButtonBar callButtonBar) {
                CallButtonImageView callButtonImageView = super.inflate(context, callButtonBar);
                if (callButtonImageView != null) {
                    // The cast selects the `ColorStateList` overload, so the hang-up icon keeps
                    // its own colours instead of the shared tint.
                    callButtonImageView.setColorFilter((ColorStateList) null);
                }
                return callButtonImageView;
            }
        };
        public static String SEPARATOR = ",";
        /**
         * Built after every constant exists, so `values()` is complete here. It maps each ordinal
         * back to its constant for `valuesOf`.
         */
        private static final SparseArray<Type> REVERSE_LUT = new SparseArray<Type>() {
            {
                for (Type type : values()) {
                    append(type.ordinal(), type);
                }
            }
        };
        public final int drawable_2;

        Type(@DrawableRes int drawable_2) {
            this.drawable_2 = drawable_2;
        }

        @Nullable
        CallButtonImageView inflate(@NonNull Context ctxt, @NonNull CallButtonBar callButtonBar) {
            ctxt = new ContextThemeWrapper(ctxt, R.style.universal_Theme);
            // The parent supplies layout params, but the view is not attached, so the caller must
            // add it. The layout's root view must be a `CallButtonImageView`.
            CallButtonImageView callButton = (CallButtonImageView) LayoutInflater.from(ctxt).inflate(R.layout.universal_view_call_button, callButtonBar, false);
            ColorStateList colorList = ContextCompat.getColorStateList(ctxt, R.color.universal_colorCallButtonTint);
            callButton.setType(this);
            callButton.setColorFilter(colorList);
            // Clicks go to the bar's `onClick`, which reports this button's type.
            callButton.setOnClickListener(callButtonBar);
            callButton.setLongClickable(false);
            return callButton;
        }

        private static int getNumberOfCameras() {
            return Camera.getNumberOfCameras();
        }

        @NonNull
        public static Type[] valuesOf(@Nullable String types) {
            if (TextUtils.isEmpty(types))
                return new Type[0];
            // Trailing empty fields are dropped by `split`, so "," alone gives no fields and
            // returns the empty array below.
            final String[] ordinals = types.split(SEPARATOR);
            if (ordinals.length == 0) return new Type[0];

            final Type[] buttons = new Type[ordinals.length];

            for (int i = 0; i < ordinals.length; i++) {
                try {
                    // An unknown ordinal gets null from the lookup table, and an unparsable entry
                    // such as " 1" throws and leaves null. For example, "0,x,99" gives MICRO,
                    // null, null.
                    buttons[i] = REVERSE_LUT.get(Integer.valueOf(ordinals[i]));
                } catch (NumberFormatException ignored) {
                }
            }

            return buttons;
        }
    }

}
