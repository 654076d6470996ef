/*
 * Three-tab options dialog (game, money, theme) that fills its spinner, checkbox and text fields
 * from static GameOption values. OnOk, and the OK buttons on the money and theme tabs, all run
 * OnApply, which parses the fields back into GameOption and then sends a change-option message. An
 * inner adapter feeds the theme gallery from a one-entry image list. A second constructor builds
 * only the card-count spinner and copies its selection into GameOption at once.
 */
package com.galrolix.cardgame.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.base.BaseDialog;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.MessageManager;
import com.galrolix.cardgame.ui.phom.GameOption;

public class DialogOption extends BaseDialog implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private Button okMoneyBtn, cancelMoneyBtn;
    private Button okThemeBtn, cancelThemeBtn;
    /**
     * Theme drawable ids. The adapter's count and OnApply's lookup both index this array, so a
     * gallery position maps directly to a theme.
     */
    private Integer[] mImageIds = {R.drawable.theme3};
    Gallery galleryThemes;

    private Spinner cardSpin;
    private EditText pendingText, secondText, thirdText, fourthText,
            emptyText, winText;
    private CheckBox onlineBox;
    /**
     * Card-count choices: spinner position 0 is "8" and position 1 is "9", and OnApply parses the
     * chosen entry back into an int.
     */
    private String[] number = {"8", "9"};
    private Context context;
    private Spinner spinner;
    private TabHost myTabHost;

    public DialogOption(Context context) {
        super(context, R.string.form_option_game_title);
        this.context = context;

        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.form_option_game);

        myTabHost = findViewById(R.id.th_set_menu_tabhost);

        // A TabHost found by id must have setup() called on it before tabs can be added.
        myTabHost.setup();

        // ===== tab Game Setting =====
        TabHost.TabSpec spec1 = myTabHost.newTabSpec("TAB_TAG_1");
        spec1.setIndicator(String.format("  %s  ", this.getContext().getString(R.string.game_setting)));
        spec1.setContent(R.id.grid_set_menu_page1);
        myTabHost.addTab(spec1);

        // ===== tab Money Setting =====
        TabHost.TabSpec spec2 = myTabHost.newTabSpec("TAB_TAG_2");
        spec2.setIndicator(String.format("  %s  ", this.getContext().getString(R.string.money_setting)));
        spec2.setContent(R.id.grid_set_menu_page2);
        myTabHost.addTab(spec2);

        // ===== tab Theme Setting =====
        TabHost.TabSpec spec3 = myTabHost.newTabSpec("TAB_TAG_3");
        spec3.setIndicator("  Theme Setting  ");
        spec3.setIndicator(String.format("  %s  ", this.getContext().getString(R.string.theme_setting)));
        spec3.setContent(R.id.grid_set_menu_page3);
        myTabHost.addTab(spec3);

        // -- common --------------------------------------------
        cardSpin = findViewById(R.id.number);
        onlineBox = findViewById(R.id.online);

        // -- money --------------------------------------------
        pendingText = findViewById(R.id.pending);
        secondText = findViewById(R.id.second);
        thirdText = findViewById(R.id.third);
        fourthText = findViewById(R.id.fourth);
        emptyText = findViewById(R.id.empty);
        winText = findViewById(R.id.win);
        okMoneyBtn = findViewById(R.id.btnOk2);
        cancelMoneyBtn = findViewById(R.id.btnCancel2);

        // -- theme --------------------------------------------
        okThemeBtn = findViewById(R.id.btnOk3);
        cancelThemeBtn = findViewById(R.id.btnCancel3);

        galleryThemes = findViewById(R.id.galleryThemes);
        galleryThemes.setAdapter(new ImageAdapter(getContext()));

        // ===== set common data =====
        int i;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item);
        for (i = 0; i < number.length; i++) {
            adapter.add(number[i]);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardSpin.setAdapter(adapter);
        // Only equality with TEMP_CARD_NUM decides the selection: a match shows position 1 ("9"),
        // and anything else shows position 0 ("8").
        if (GameOption.CARD_NUM == GameOption.TEMP_CARD_NUM) {
            cardSpin.setSelection(1);
        } else {
            cardSpin.setSelection(0);
        }
        onlineBox.setChecked(GameOption.ONLINE);

        // ===== set Money Setting data =====
        pendingText.setText("" + GameOption.PENDING);
        secondText.setText("" + GameOption.SECOND);
        thirdText.setText("" + GameOption.THIRD);
        fourthText.setText("" + GameOption.FOURTH);
        emptyText.setText("" + GameOption.EMPTY);
        winText.setText("" + GameOption.WIN);
        // The dialog itself handles clicks, and onClick tells the four buttons apart by reference.
        okMoneyBtn.setOnClickListener(this);
        cancelMoneyBtn.setOnClickListener(this);

        // ===== set Theme Setting listeners =====
        okThemeBtn.setOnClickListener(this);
        cancelThemeBtn.setOnClickListener(this);
    }

    /**
     * Builds only the card-count spinner; the int argument serves just as the loop counter. A
     * newly set adapter selects position 0, so CARD_NUM ends up as 8.
     */
    public DialogOption(Context context, int i) {
        super(context, R.string.form_option_game_title);
        this.context = context;
        setContentView(R.layout.form_option_game);

        spinner = findViewById(R.id.number);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_dropdown_item);

        for (i = 0; i < number.length; i++) {
            adapter.add(number[i]);
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        gotoSelected();
    }

    /**
     * Needs a spinner that has items, because a position of -1 would fall outside number[].
     */
    public void gotoSelected() {
        int selected = spinner.getSelectedItemPosition();
        String n = number[selected];
        GameOption.CARD_NUM = Integer.parseInt(n);
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void OnOk() {
        // Applying first means the values are stored and the change message is sent before the
        // base OK handling runs.
        OnApply();
        super.OnOk();
    }

    @Override
    public void OnApply() {
        super.OnApply();

        // All assignments share one try block. On a parse failure, the fields already assigned
        // keep their new values, the later ones keep their old values, and a toast asks the user
        // to check the text.
        try {
            int selected1 = cardSpin.getSelectedItemPosition();
            GameOption.CARD_NUM = Integer.parseInt(number[selected1]);
            GameOption.ONLINE = onlineBox.isChecked();
            GameOption.PENDING = Integer.parseInt(pendingText.getText()
                    .toString().trim());
            GameOption.SECOND = Integer.parseInt(secondText.getText()
                    .toString().trim());
            GameOption.THIRD = Integer.parseInt(thirdText.getText().toString()
                    .trim());
            GameOption.FOURTH = Integer.parseInt(fourthText.getText()
                    .toString().trim());
            GameOption.EMPTY = Integer.parseInt(emptyText.getText().toString()
                    .trim());
            GameOption.WIN = Integer.parseInt(winText.getText().toString()
                    .trim());
            // mImageIds holds one entry, so only gallery position 0 maps to a theme.
            GameOption.theme = mImageIds[galleryThemes.getSelectedItemPosition()];
        } catch (Exception e) {
            Toast.makeText(context, R.string.please_check_your_text,
                    Toast.LENGTH_SHORT).show();
        }

        // Sent even after a parse failure, and it carries no data of its own.
        BaseMessage msg = new BaseMessage(MessageManager.MessageType.MSG_CHANGE_OPTION.ordinal());
        sendMessage(msg.buildMessage());
    }

    /**
     * The tab OK buttons call the base OnOk before OnApply, the reverse of this class's OnOk,
     * while the cancel buttons apply nothing.
     */
    public void onClick(View v) {
        if (v == okMoneyBtn) {
            super.OnOk();
            OnApply();

        } else if (v == cancelMoneyBtn) {
            super.onCancel();

        } else if (v == okThemeBtn) {
            super.OnOk();
            OnApply();
        } else if (v == cancelThemeBtn) {
            super.onCancel();
        }

    }

    /* Supplies the theme images shown in the gallery */
    public class ImageAdapter extends BaseAdapter {
        /**
         * Resource id from the first Gallery1 attribute, or 0 if that attribute is absent; it
         * becomes the background of every gallery image.
         */
        int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
            TypedArray attr = DialogOption.this.getContext().obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = attr.getResourceId(0, 0);
            attr.recycle();
        }

        public int getCount() {
            return mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new ImageView is built on every call and convertView is ignored; FIT_XY stretches the
         * theme image to fill the view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);

            imageView.setImageResource(mImageIds[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(mGalleryItemBackground);
            return imageView;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }


}
