/*
 * Alert banner that inflates its own layout and reads title, description, hideClose and type from
 * XML attributes. It starts hidden and styles its background, icon and both text views from the
 * colour resources of one of three alert types. show() and hide() toggle visibility with slide
 * animations, and the close button calls hide(). setAlert restyles the banner and replaces its
 * text at runtime.
 */
package com.belremex.sdk.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.sdk.android.common.R;

public class CccAlertView extends LinearLayoutCompat {

    private String title;
    private String description;
    private boolean hideClose;
    /**
     * Set from the type attribute in the two-argument constructor; with no attribute the default 0
     * gives FAILURE.
     */
    private CccAlertType cccAlertType;

    /**
     * Per-type colour resources that the style methods read each time a type is applied; nothing
     * shown reassigns them, so they act as fixed defaults.
     */
    @ColorRes private int iconSuccessColorResource = R.color.alertIconSuccess;
    @ColorRes private int textSuccessColorResource = R.color.alertTextSuccess;
    @ColorRes private int backgroundSuccessColorResource = R.color.alertBackgroundSuccess;

    @ColorRes private int iconFailureColorResource = R.color.alertIconFailure;
    @ColorRes private int textFailureColorResource = R.color.alertTextFailure;
    @ColorRes private int backgroundFailureColorResource = R.color.alertBackgroundFailure;

    @ColorRes private int iconWarningColorResource = R.color.alertIconWarning;
    @ColorRes private int textWarningColorResource = R.color.alertTextWarning;
    @ColorRes private int backgroundWarningColorResource = R.color.alertBackgroundWarning;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView icon;
    private View closeButton;
    /**
     * Result of inflating with this view as the attached root, which LayoutInflater returns as the
     * root itself, so view is this alert and the animations and background colour apply to the
     * whole banner.
     */
    private View view;

    public CccAlertView(Context context) {
        this(context, null);
    }

    public CccAlertView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Starts GONE so the banner appears only after show(), or at once when hideClose is set.
        setVisibility(View.GONE);
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_ccc_alert_view, this);

        // Reads the CccAlertView attributes through the theme; the finally block recycles the
        // TypedArray even if a read throws.
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CccAlertView, 0, 0);

        try {
            title = typedArray.getString(R.styleable.CccAlertView_title);
            description = typedArray.getString(R.styleable.CccAlertView_description);
            hideClose = typedArray.getBoolean(R.styleable.CccAlertView_hideClose, false);
            cccAlertType = CccAlertType.getType(typedArray.getInt(R.styleable.CccAlertView_type, 0));
        } finally {
            typedArray.recycle();
        }

        descriptionTextView = (TextView) findViewById(R.id.error_desc_textview);
        titleTextView = (TextView) view.findViewById(R.id.error_title_textview);
        icon = (ImageView) view.findViewById(R.id.alert_icon_imageview);

        // Runs after icon and both text views are looked up, because styling writes to all three.
        setAlertType(cccAlertType);

        // View default
        if (title != null)
            titleTextView.setText(title);
        else
            ((TextView) findViewById(R.id.error_title_textview)).setVisibility(GONE);

        // A missing title hides the title view above, but a missing description leaves the
        // layout's own text and visibility unchanged.
        if (description != null)
            ((TextView) view.findViewById(R.id.error_desc_textview)).setText(description);

        closeButton = view.findViewById(R.id.close_button);

        // INVISIBLE keeps the button's space in the row, and the banner becomes visible at once,
        // without the slide animation.
        if (hideClose) {
            hideCloseButton();
            setVisibility(View.VISIBLE);
        }

        // Tapping close runs hide(), which slides the banner up and sets it GONE.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * This constructor only calls super: it inflates nothing and leaves view, the text views, icon
     * and closeButton null, so show, hide and the setters need an instance built by the other
     * constructors.
     */
    public CccAlertView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(){
        slideDown();
    }

    public void hide() {
        slideUp();
    }

    /**
     * Sets GONE immediately after starting slide_up, without waiting for the animation to finish.
     */
    protected void slideUp() {
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
        view.setVisibility(View.GONE);
    }

    /**
     * The view is made VISIBLE before slide_down starts, so the animation runs on a shown view.
     */
    protected void slideDown() {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
    }

    public void hideCloseButton(){
        closeButton.setVisibility(INVISIBLE);
    }

    public void showCloseButton(){
        closeButton.setVisibility(VISIBLE);
    }

    private void setSuccessStyle() {
        setViewStyles(
                backgroundSuccessColorResource,
                iconSuccessColorResource,
                R.drawable.submitted_black,
                textSuccessColorResource);
    }

    /**
     * Failure and warning use the same icon drawable and differ only in their colour resources.
     */
    private void setFailureStyle() {
        setViewStyles(
                backgroundFailureColorResource,
                iconFailureColorResource,
                R.drawable.icon_warning_black,
                textFailureColorResource);
    }

    private void setWarningStyle() {
        setViewStyles(
                backgroundWarningColorResource,
                iconWarningColorResource,
                R.drawable.icon_warning_black,
                textWarningColorResource);
    }

    /**
     * The image is set before tinting because setIconColor tints whatever drawable the ImageView
     * holds; in the reverse order the tint would go to the previous icon.
     */
    private void setViewStyles(@ColorRes int backgroundColorRes, @ColorRes int iconColorRes,
                                @DrawableRes int iconRes, @ColorRes int textColorRes) {
        view.setBackgroundColor(getResources().getColor(backgroundColorRes));
        icon.setImageResource(iconRes);
        setIconColor(iconColorRes);
        setTextColor(textColorRes);
    }

    /**
     * Both text views get the same resolved colour; the title has no separate colour.
     */
    public void setTextColor(@ColorRes int colorRes) {
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        descriptionTextView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setIconColor(@ColorRes int colorRes) {
        DrawableCompat.setTint(
                icon.getDrawable(),
                ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Switching on a null enum throws NullPointerException, so type must be non-null; each of the
     * three constants has its own branch.
     */
    public void setAlertType(CccAlertType type){
        switch (type){
            case FAILURE:
                setFailureStyle();
                break;
            case SUCCESS:
                setSuccessStyle();
                break;
            case WARNING:
                setWarningStyle();
                break;
        }

    }

    /**
     * Passes null for the close flag, so the close button keeps its current state.
     */
    public void setAlert(CccAlertType type, String title, String description) {
        setAlert(type, title, description, null);
    }
    /**
     * A null or empty title or description keeps the existing text. For example, setAlert(SUCCESS,
     * "Saved", "", false) applies the success colours, sets the title to Saved, keeps the old
     * description and hides the close button. It changes text only, not visibility, so show() is
     * still needed.
     */
    public void setAlert(CccAlertType type, String title, String description, Boolean isCloseButtonVisible) {
        setAlertType(type);
        if (title != null && !"".equals(title)) {
            titleTextView.setText(title);
        }
        if (description != null && !"".equals(description)) {
            descriptionTextView.setText(description);
        }
        if (isCloseButtonVisible != null) {
            if (isCloseButtonVisible) showCloseButton();
            else hideCloseButton();
        }
    }

    public enum CccAlertType {
        FAILURE(0),
        SUCCESS(1),
        WARNING(2);

        /**
         * Numeric code for each constant; getType maps ints with its own switch and does not read
         * this field.
         */
        int type;

        private CccAlertType(int type){
            this.type = type;
        }

        /**
         * Maps the XML type integer: 0 to FAILURE, 1 to SUCCESS, and any other value to WARNING,
         * so 2, 7 and -1 all give WARNING.
         */
        static CccAlertType getType(int typeInt){
            switch (typeInt){
                case 0: return FAILURE;
                case 1: return SUCCESS;
                default: return WARNING;
            }
        }
    }
}
