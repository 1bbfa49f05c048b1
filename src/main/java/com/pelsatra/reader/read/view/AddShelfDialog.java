/*
 * Builds a dialog that offers to put the current book on the shelf and, when a recommendation list
 * is given, also shows one randomly picked recommended book. The constructor inflates the layout
 * once, wires the close and confirm views to the caller's two listeners and caches the child
 * views. setBookData then fills those views, and show() installs the inflated view into the window
 * after the base show has run. getSelectedIndex tells the caller which list entry was displayed,
 * so it is only meaningful after setBookData.
 */
package com.pelsatra.reader.read.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.gsonbean.ShieldBookBean;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.ScreenUtil;
import com.pelsatra.reader.view.RadiusImageView;

import java.util.List;
import java.util.Random;

public class AddShelfDialog extends AlertDialog {

    private final TextView mBookText;
    private final RadiusImageView mCoverView;
    private final TextView mTitleText;
    private final TextView mDescText;
    private final LinearLayout mBookLayout;
    private final LinearLayout mShieldLayout;
    private final LinearLayout mDottedLayout;
    private View mContentView;
    private Context mContext;
    private int selectedIndex;

    /**
     * onClickListeners goes to the close icon and onClickListener to the confirm text; neither
     * click dismisses the dialog here, so those listeners must do it. Touching outside does not
     * cancel the dialog.
     */
    public AddShelfDialog(Context context, View.OnClickListener onClickListeners, View.OnClickListener onClickListener) {
        super(context);
        mContext = context;
        setCanceledOnTouchOutside(false);

        // Inflated with a null parent because the view is attached to the dialog window later, in
        // show(), rather than to a container here.
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_shelf, null);
        mContentView.findViewById(R.id.iv_close_dialog).setOnClickListener(onClickListeners);
        mContentView.findViewById(R.id.tv_confirm_dialog).setOnClickListener(onClickListener);

        mBookText = mContentView.findViewById(R.id.tv_book_dialog);

        mCoverView = mContentView.findViewById(R.id.riv_cover_dialog);
        mTitleText = mContentView.findViewById(R.id.tv_title_dialog);
        mDescText = mContentView.findViewById(R.id.tv_des_dialog);

        mBookLayout = mContentView.findViewById(R.id.ll_book);
        mDottedLayout = mContentView.findViewById(R.id.ll_dotted);
        mShieldLayout = mContentView.findViewById(R.id.ll_shield);
    }

    /**
     * The block that receives this listener is only visible when setBookData took the
     * recommendation branch.
     */
    public void setShieldClick(View.OnClickListener onClickListener){
        mShieldLayout.setOnClickListener(onClickListener);
    }

    /**
     * book must be non-null because its title is read first. The recommendation block and dotted
     * divider appear only when isShield is true and the list is non-null and non-empty; otherwise
     * both are hidden. Returns this so the call can be chained before show().
     */
    public AddShelfDialog setBookData(boolean isShield, Book book, List<ShieldBookBean.ResultDataBean.RecommendDataBean.ListBean> shieldBooks) {
        mBookLayout.setVisibility(View.VISIBLE);
        setBookName(book.title);
        if(isShield && shieldBooks != null && shieldBooks.size() > 0) {
            mDottedLayout.setVisibility(View.VISIBLE);
            mShieldLayout.setVisibility(View.VISIBLE);
            // Example: with 4 books, nextInt(4) yields 0 to 3, and that one entry supplies cover,
            // title and text. On the hidden branch selectedIndex keeps its previous value, which
            // is 0 if it was never set.
            selectedIndex = new Random().nextInt(shieldBooks.size());
            loadCover(shieldBooks.get(selectedIndex).h_url);
            // rec_title and rec_text are used when non-null, falling back to title and
            // description.
            setTitleText(shieldBooks.get(selectedIndex).rec_title == null ? shieldBooks.get(selectedIndex).title : shieldBooks.get(selectedIndex).rec_title);
            setDescText(shieldBooks.get(selectedIndex).rec_text == null ? shieldBooks.get(selectedIndex).description : shieldBooks.get(selectedIndex).rec_text);
        }else{
            mDottedLayout.setVisibility(View.GONE);
            mShieldLayout.setVisibility(View.GONE);
        }
        return this;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public void setBookName(String title) {
        mBookText.setText(title);
    }

    private void loadCover(String coverUrl) {
        ImageLoader.load(mContext, coverUrl, R.drawable.default_cover, mCoverView);
    }

    private void setTitleText(String recTitle) {
        mTitleText.setText(recTitle);
    }

    private void setDescText(String description) {
        mDescText.setText(description);
    }

    @Override
    public void show() {
        // The base show must run first; after it, a null window means there is nothing to style,
        // so the dialog is closed instead.
        super.show();
        Window window = getWindow();
        if (window == null) {
            dismiss();
            return;
        }
        window.setContentView(mContentView);
        // 设置透明度
        window.setDimAmount(0.5F);
        // A transparent window background lets the layout's own shape show through, and dim 0.5
        // darkens what lies behind.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 80% of screen width, truncated to int; for example, 1080 px gives 864.
        lp.width = (int) (0.8f * ScreenUtil.getScreenWidth());
        window.setAttributes(lp);

        ScreenUtil.setTranslucentStatus(window, true);
        ScreenUtil.setNavigationBar(window, false);
    }
}
