/*
 * Binds image and video rows from a cursor to phone list layouts, coloring each row from OAConfig
 * and loading its picture. newSmartphoneThemeView inflates the base class's item layout, builds a
 * Holder.ImageHolder, styles it by ImageTheme and stores it as the view's unkeyed tag.
 * bindSmartphoneThemeView reads that holder back and fills the title, date, number and image for
 * the cursor's current row. The VIDEOS tab with IMAGE4 gets its own layout changes and a two-line
 * name-and-title text.
 */
package com.oa.client.widget.adapter.types;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrofen.utils.date.DateManager;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes.ImageTheme;
import com.oa.client.model.OAThemes.TabletTheme;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.widget.adapter.base.OABaseAdapter;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.BorderedRelativeLayout;
import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;

public class ImageTypeAdapter extends OABaseAdapter<ImageTheme> {

    public ImageTypeAdapter(Context context, OATab tab, ImageTheme theme, TabletTheme tabletTheme, Cursor c) {
        super(context, tab, theme, tabletTheme, c);
    }

    @Override
    public View newSmartphoneThemeView(Cursor cursor, ViewGroup parent, ImageTheme theme) {
        Holder.ImageHolder holder = new Holder.ImageHolder();
        // The layout comes from the base class's getItemLayout, not from the theme argument.
        ViewGroup view = (ViewGroup) mInflater.inflate(getItemLayout(), parent, false);

        holder.title = (TextView) view.findViewById(R.id.row_title);
        holder.num = (TextView) view.findViewById(R.id.row_num);
        holder.date = (TextView) view.findViewById(R.id.row_date);
        holder.icon = (ImageView) view.findViewById(R.id.row_icon);
        holder.img = (AdvancedImageView) view.findViewById(R.id.row_img);
        holder.progress = (ProgressBar) view.findViewById(R.id.loadingPicture);
        // The number view is optional in the layouts, but the title and row_content views are used
        // without a null check.
        if (holder.num != null)
            holder.num.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

        View container = view.findViewById(R.id.row_content);
        container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
        holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
        switch (theme) {
            case IMAGE1:
            case IMAGE3:
                // IMAGE1 and IMAGE3 draw the border on the row container; IMAGE2 draws it on the
                // image instead.
                int cornerRadius = mContext.getResources().getInteger(R.integer.default_rounded_corners_radio);
                BorderedRelativeLayout border = (BorderedRelativeLayout) view.findViewById(R.id.row_container);
                border.setBorderProperties(8, OAConfig.getColor(OAConfig.Color.SECONDARY), 2, cornerRadius);
                break;
            case IMAGE2:
                holder.img.setBorder(OAConfig.getColor(OAConfig.Color.SECONDARY), 2);
                break;
            case IMAGE4:

                if (getTab() == OATab.VIDEOS) {
                    // IMAGE4 on the VIDEOS tab hides the number and uses holder.num without a
                    // check, so that layout must contain it.
                    holder.num.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams iv1 = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                    // A value of 0 removes the align-right rule, letting the icon sit at the left
                    // with the title placed to its right.
                    iv1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                    RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                    lpt.addRule(RelativeLayout.RIGHT_OF, holder.icon.getId());

                    holder.icon.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.video_icon));
                    holder.title.setLines(2);

                    View play = view.findViewById(R.id.video_play_icon);
                    play.setVisibility(View.VISIBLE);
                    ((ImageView) play.findViewById(R.id.video_play_bg)).getDrawable().setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
                    ((ImageView) play.findViewById(R.id.video_play)).getDrawable().setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);

                    holder.icon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
                    // Video rows invert the colors: BG-colored title text on a TEXT-colored
                    // background.
                    holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
                    container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
                } else
                    holder.icon.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);

                break;

        }
        // Stored as the unkeyed tag, which bindSmartphoneThemeView reads back.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindSmartphoneThemeView(View view, Cursor cursor, ImageTheme theme) {
        Holder.ImageHolder holder = (Holder.ImageHolder) view.getTag();
        DataHelper.RowData data = getRowData(cursor);

        // This null check guards the whole if/else that follows.
        if (holder.title != null)

            if (getTab() == OATab.VIDEOS && theme == ImageTheme.IMAGE4) {
                SpannableString sp = new SpannableString(data.name + "\n" + data.title);
                // Only the part after the name and newline is colored SECONDARY. For example, with
                // name "Clip" and title "Intro" the text is "Clip\nIntro" and the span covers
                // offsets 5 to 10.
                sp.setSpan(new ForegroundColorSpan(OAConfig.getColor(OAConfig.Color.SECONDARY)), (data.name + "\n").length(), sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.title.setText(sp);
            } else {
                holder.title.setText(data.title);
            }
        // A new "dd/MM/y" formatter is built for each bind and handed to DateManager along with a
        // null second argument.
        if (holder.date != null) holder.date.setText(
                DateManager.formatDate(
                        new SimpleDateFormat("dd/MM/y"),
                        null,
                        data.date
                )
        );
        // Cleared before loading so a recycled row does not keep its old image. The progress bar
        // is shown only while a load runs. img and progress are required in every layout.
        holder.img.setImageDrawable(null);
        final ProgressBar progress = holder.progress;
        progress.setVisibility(View.GONE);
        // The load uses altImage, not image; when it is empty the image stays blank and the
        // progress bar stays hidden.
        if (!TextUtils.isEmpty(data.altImage)) {
            progress.setVisibility(View.VISIBLE);
            holder.img.load(data.altImage, new Callback() {
                // Both success and failure hide the progress bar captured for this bind.
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progress.setVisibility(View.GONE);
                }
            });
        }
        // One-based and padded to two digits: position 0 shows "#01".
        if (holder.num != null)
            holder.num.setText(String.format("#%02d", (cursor.getPosition() + 1)));
    }

    @Override
    public DataHelper.RowData getRowData(Cursor cursor) {
        // Unlike the audio adapter, rows are read without an audio source argument.
        return DataHelper.getRowData(cursor, getTab());
    }
}
