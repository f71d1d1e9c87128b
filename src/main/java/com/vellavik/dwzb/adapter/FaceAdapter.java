/*
 * Supplies one page of emoji cells for a grid. Each entry appears in a centred TextView that
 * renders the spannable from EmojiManager. The entry equal to EMOJI_DELETE_NAME shows the system
 * delete icon instead. Cells are recycled by casting convertView straight to TextView, so the grid
 * must only hand back views made here.
 */
package com.vellavik.dwzb.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellavik.dwzb.util.EmojiManager;

import java.util.List;

// 表情的一页："[微笑]" 形式的表情名，最后一个是删除键 EMOJI_DELETE_NAME
public class FaceAdapter extends BaseAdapter {

    private Context context;
    private List<String> emojiNames;

    public FaceAdapter(Context context, List<String> emojiNames) {
        this.context = context;
        this.emojiNames = emojiNames;
    }

    @Override
    public int getCount() {
        return emojiNames.size();
    }

    @Override
    public Object getItem(int position) {
        return emojiNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView faceView = (TextView) convertView;
        if (faceView == null) {
            faceView = new TextView(context);
            faceView.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, not dp.
            faceView.setPadding(0, 10, 0, 10);
        }
        String key = emojiNames.get(position);
        // Compared with the literal text "EMOJI_DELETE_NAME", so the list must hold exactly that
        // string for the delete cell.
        if ("EMOJI_DELETE_NAME".equals(key)) {
            faceView.setText("");
            faceView.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_input_delete, 0, 0);
        } else {
            SpannableString face = EmojiManager.getInstance().getEmojiSpannable(context, key);
            // Clears any delete icon left on a recycled cell.
            faceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Falls back to the raw name, such as "[微笑]", when EmojiManager returns no spannable
            // for it.
            faceView.setText(face != null ? face : key);
        }
        return faceView;
    }
}
