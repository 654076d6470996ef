package androidx.cardview;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int cardBackgroundColor = 2130903164;

    public static final int cardCornerRadius = 2130903165;

    public static final int cardElevation = 2130903166;

    public static final int cardMaxElevation = 2130903168;

    public static final int cardPreventCornerOverlap = 2130903169;

    public static final int cardUseCompatPadding = 2130903170;

    public static final int cardViewStyle = 2130903171;

    public static final int contentPadding = 2130903274;

    public static final int contentPaddingBottom = 2130903275;

    public static final int contentPaddingLeft = 2130903277;

    public static final int contentPaddingRight = 2130903278;

    public static final int contentPaddingTop = 2130903280;

    private attr() {
    }
  }

  public static final class color {
    public static final int cardview_dark_background = 2131034167;

    public static final int cardview_light_background = 2131034168;

    public static final int cardview_shadow_end_color = 2131034169;

    public static final int cardview_shadow_start_color = 2131034170;

    private color() {
    }
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 2131099744;

    public static final int cardview_default_elevation = 2131099745;

    public static final int cardview_default_radius = 2131099746;

    private dimen() {
    }
  }

  public static final class style {
    public static final int Base_CardView = 2131755023;

    public static final int CardView = 2131755238;

    public static final int CardView_Dark = 2131755239;

    public static final int CardView_Light = 2131755240;

    private style() {
    }
  }

  public static final class styleable {
    /**
     * Attributes that can be used with a CardView.
     *
     * @see #CardView_android_minWidth
     * @see #CardView_android_minHeight
     * @see #CardView_cardBackgroundColor
     * @see #CardView_cardCornerRadius
     * @see #CardView_cardElevation
     * @see #CardView_cardMaxElevation
     * @see #CardView_cardPreventCornerOverlap
     * @see #CardView_cardUseCompatPadding
     * @see #CardView_contentPadding
     * @see #CardView_contentPaddingBottom
     * @see #CardView_contentPaddingLeft
     * @see #CardView_contentPaddingRight
     * @see #CardView_contentPaddingTop
     */
    public static final int[] CardView = new int[] {
      16843071, 16843072, 2130903164, 2130903165, 2130903166, 
      2130903168, 2130903169, 2130903170, 2130903274, 2130903275, 
      2130903277, 2130903278, 2130903280    };

    /**
     * @attr name android:minWidth
     */
    public static final int CardView_android_minWidth = 0;

    /**
     * @attr name android:minHeight
     */
    public static final int CardView_android_minHeight = 1;

    /**
     * @attr name androidx.cardview:cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor = 2;

    /**
     * @attr name androidx.cardview:cardCornerRadius
     */
    public static final int CardView_cardCornerRadius = 3;

    /**
     * @attr name androidx.cardview:cardElevation
     */
    public static final int CardView_cardElevation = 4;

    /**
     * @attr name androidx.cardview:cardMaxElevation
     */
    public static final int CardView_cardMaxElevation = 5;

    /**
     * @attr name androidx.cardview:cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap = 6;

    /**
     * @attr name androidx.cardview:cardUseCompatPadding
     */
    public static final int CardView_cardUseCompatPadding = 7;

    /**
     * @attr name androidx.cardview:contentPadding
     */
    public static final int CardView_contentPadding = 8;

    /**
     * @attr name androidx.cardview:contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom = 9;

    /**
     * @attr name androidx.cardview:contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft = 10;

    /**
     * @attr name androidx.cardview:contentPaddingRight
     */
    public static final int CardView_contentPaddingRight = 11;

    /**
     * @attr name androidx.cardview:contentPaddingTop
     */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {
    }
  }
}
