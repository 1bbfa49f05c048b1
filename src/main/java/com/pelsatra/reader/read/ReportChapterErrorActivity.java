/*
 * Screen where a reader reports errors in one chapter of a book. createIntent packs the book,
 * chapter id and zero-based chapter index into the launch intent. initData reads them back and
 * shows the title and a one-based chapter label. Five checkbox handlers keep a list of the
 * selected error codes 1 to 5. submit joins those codes with commas, builds a JSON payload with
 * the phone, free text, book id and chapter id, posts it, and closes the screen once the post
 * completes. The back arrow and the submit click are also queued to LogService.
 */
package com.pelsatra.reader.read;

import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.library.radiusview.RadiusEditText;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 章节报错页面
 */
public class ReportChapterErrorActivity extends BaseActivity {
	@BindView(R.id.readStartBookTitle)
	TextView mBookTitle;
	@BindView(R.id.chapterSort)
	TextView mChapterSort;
	@BindView(R.id.suggest)
	RadiusEditText mSuggest;
	@BindView(R.id.phone)
	EditText mPhone;

	private Book book;
	private int chapterId;

	/**
	 * Codes of the currently checked options, in the order they were checked; for example,
	 * checking 3 then 1 gives [3, 1]. The check handlers add a code on check and remove it by
	 * value on uncheck.
	 */
	private List<Integer> errorTypes = new ArrayList<>();

	public static Intent createIntent(Context context, Book book, int chapterId, int chapterIndex) {
		Intent intent = new Intent(context, ReportChapterErrorActivity.class);
		// The cast selects the Parcelable overload of putExtra, which matches the
		// getParcelableExtra read in initData.
		intent.putExtra("book", (Parcelable) book);
		// Gives the intent Book's class loader so the Parcelable can be unmarshalled when it is
		// read back.
		intent.setExtrasClassLoader(Book.class.getClassLoader());
		intent.putExtra("cid", chapterId);
		intent.putExtra("index", chapterIndex);
		// NEW_TASK lets a non-activity context start this screen; CLEAR_TOP reuses an existing
		// instance in the task by finishing any activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_chapter_error;
	}

	@Override
	public void initTitleBar() {
		setStatusBarMode(false, false);
		mTitleBar.setMiddleText("章节报错");
		mTitleBar.getRightImageView().setVisibility(View.GONE);
		mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportChapterErrorActivity.this.onBackPressed();
				LogService.enqueue(new LogItem("1004", "2-177"));
			}
		});
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		book = intent.getParcelableExtra("book");
		// A missing chapter id or index defaults to 0.
		chapterId = intent.getIntExtra("cid", 0);
		int chapterIndex = intent.getIntExtra("index", 0);
		// book is dereferenced directly, so the intent must carry it, as createIntent does.
		mBookTitle.setText(book.title);
		// The stored index is zero-based; an index of 4 is shown as 第5章.
		mChapterSort.setText("第" + (chapterIndex + 1) + "章");
	}

	@OnCheckedChanged(R.id.option1)
	public void onOption1Changed(boolean checked) {
		if (checked) {
			errorTypes.add(1);
		} else {
			// Integer.valueOf makes this call remove(Object), which removes the code 1; remove(1)
			// would call remove(int) and drop whatever element sits at position 1.
			errorTypes.remove(Integer.valueOf(1));
		}
	}

	@OnCheckedChanged(R.id.option2)
	public void onOption2Changed(boolean checked) {
		if (checked) {
			errorTypes.add(2);
		} else {
			errorTypes.remove(Integer.valueOf(2));
		}
	}

	@OnCheckedChanged(R.id.option3)
	public void onOption3Changed(boolean checked) {
		if (checked) {
			errorTypes.add(3);
		} else {
			errorTypes.remove(Integer.valueOf(3));
		}
	}

	@OnCheckedChanged(R.id.option4)
	public void onOption4Changed(boolean checked) {
		if (checked) {
			errorTypes.add(4);
		} else {
			errorTypes.remove(Integer.valueOf(4));
		}
	}

	@OnCheckedChanged(R.id.option5)
	public void onOption5Changed(boolean checked) {
		if (checked) {
			errorTypes.add(5);
		} else {
			errorTypes.remove(Integer.valueOf(5));
		}
	}

	@OnClick(R.id.submit)
	public void submit() {
		// With no option checked, the user gets a hint and nothing is sent or logged.
		if (errorTypes.isEmpty()) {
			ToastUtil.show(ToastUtil.TYPE_INFO, "请选择错误类型！");
			return;
		}
		LogService.enqueue(new LogItem("1004", "2-179"));
		Editable phoneEdit = mPhone.getText();
		// A null field becomes an empty string, and surrounding whitespace is trimmed; the phone
		// and suggestion are both optional.
		String phone = phoneEdit == null ? "" : phoneEdit.toString().trim();
		Editable suggestText = mSuggest.getText();
		String suggest = suggestText == null ? "" : suggestText.toString().trim();
		StringBuilder errType = new StringBuilder();
		// Joins the codes in selection order with no trailing comma; for example, [3, 1, 5]
		// becomes "3,1,5".
		for (int i = 0; i < errorTypes.size(); i++) {
			errType.append(errorTypes.get(i));
			if(i != errorTypes.size()-1) {
				errType.append(",");
			}
		}
		JSONObject obtainData = JsonUtil.newObject();
		JsonUtil.put(obtainData, "phone", phone);
		JsonUtil.put(obtainData, "content", suggest);
		JsonUtil.put(obtainData, "wid", book.id);
		JsonUtil.put(obtainData, "cid", chapterId);
		JsonUtil.put(obtainData,"err_type", errType.toString());
		// The same endpoint path is passed to buildParams and to post, along with the encoded JSON
		// payload.
		Map<String, String> map = ApiClient.buildParams("/index/system/feed_back", ApiClient.encode(obtainData));
		// The request runs on an IO thread, and callbacks arrive on the main thread so they can
		// touch the UI.
		ApiClient.getInstance().post("/index/system/feed_back", map).subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new ApiObserver<String>() {

					@Override
					public void onSubscribe(Disposable disposable) {
						// Shows the loading text and hands the subscription's disposable to
						// showLoading along with it.
						ReportChapterErrorActivity.this.showLoading("正在提交...", disposable);
					}

					@Override
					public void onComplete() {
						// Only completion is handled here: it hides the loading view, shows a
						// success toast and finishes the screen.
						ReportChapterErrorActivity.this.hideLoading();
						ToastUtil.show(ToastUtil.TYPE_SUCCESS, "提交成功！");
						ReportChapterErrorActivity.this.finish();
					}

				});


	}

}
