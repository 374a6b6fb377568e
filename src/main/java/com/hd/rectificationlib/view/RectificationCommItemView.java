/*
 * A reusable settings row. It inflates its layout into itself and fills the title, right-hand
 * text, arrow image, left icon and divider from XML attributes. Afterwards, callers can replace or
 * read the right-hand text and can reach the title view to change it further. The setter and both
 * getters use fields that only the attribute constructor assigns, so rows are meant to be built
 * from layout XML.
 */
package com.hd.rectificationlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.rectificationlib.R;

/**
 * 公用的设置条目
 */
public class RectificationCommItemView extends ConstraintLayout {

    private TextView item_right;
    private TextView title_text;

    public RectificationCommItemView(Context context) {
        super(context);
    }

    public RectificationCommItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the layout's children directly to this row, so the
        // findViewById calls below can reach them.
        inflate(context, R.layout.rectification_comm_item_view, this);
        ImageView item_image = findViewById(R.id.item_image);
        ImageView img_nav = findViewById(R.id.img_nav);
        title_text = findViewById(R.id.item_title);
        item_right = findViewById(R.id.item_right);
        View cut_off_rule = findViewById(R.id.cut_off_rule);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectificationCommItemView);
        String title_text_str = typedArray.getString(R.styleable.RectificationCommItemView_title_text);
        String right_text_str = typedArray.getString(R.styleable.RectificationCommItemView_right_text);
        Drawable right_icon = typedArray.getDrawable(R.styleable.RectificationCommItemView_right_icon);
        Drawable icon = typedArray.getDrawable(R.styleable.RectificationCommItemView_icon);
        // The divider defaults to hidden, and only show_rule set to true makes it visible.
        boolean show_rule  = typedArray.getBoolean(R.styleable.RectificationCommItemView_show_rule,false);

        if (show_rule) {
            cut_off_rule.setVisibility(VISIBLE);
        } else {
            cut_off_rule.setVisibility(GONE);
        }

        // 设置右箭头图标
        if (right_icon != null) {
            // A right_icon attribute replaces the arrow background; without it, the bundled arrow
            // image is used.
            img_nav.setBackground(right_icon);
        } else {
            img_nav.setBackgroundResource(R.mipmap.rectification_icon_youj);
        }

        // With no icon attribute, icon is null and the left image stays empty.
        item_image.setImageDrawable(icon);

        title_text.setText(title_text_str);
        item_right.setText(right_text_str);

        // Recycled after the last attribute read, so the TypedArray must not be used past this
        // point.
        typedArray.recycle();
    }

    /**
     * 设置item_right文字
     */
    public void setItem_right(String text) {
        item_right.setText(text);
    }

    /**
     * 获取item_right文字内容
     */
    public String itemRight() {

        return item_right.getText().toString();
    }

    public TextView getTitle_text() {
        return title_text;
    }
}
