/*
 * Dialog for choosing shelf books and deleting them. The constructor keeps only the Book entries
 * of the shelf list; onCreate sizes the window, fills a three-column grid and wires tap to toggle,
 * select all, delete and done. books and selectedBooks are the same lists the
 * BookShelfManageAdapter gets, so each handler changes them in place, tells the adapter, then
 * calls refreshState to redo the title and buttons. deleteSelected copies the selection, runs
 * BookShelfRepository.deleteBooks inside ApiClient.create, and only on its result pushes the
 * shelf, posts on EventBus, shows a toast and closes.
 */
package com.pelsatra.reader.bookshelf.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.bookshelf.BookshelfTag;
import com.pelsatra.reader.bookshelf.ShelfSyncManager;
import com.pelsatra.reader.bookshelf.adapter.BookShelfManageAdapter;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.view.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Shelf management, opened by a long press on a shelf book: the shelf's books in a grid below the
 * title bar (topDistance pixels from the top of the screen); taps select books, and the selected
 * ones can be deleted from the shelf. A deletion is saved (as deleted rows, so the next push tells
 * the server), pushed, and announced with 2147483643 so the shelf reloads.
 */
public class ShelfManageDialog extends Dialog {

    /**
     * Both lists are handed to the adapter, so they are final and always changed in place, never
     * replaced.
     */
    private final List<Book> books = new ArrayList<>();
    private final List<Book> selectedBooks = new ArrayList<>();
    /**
     * Used as the window's y offset from the top.
     */
    private final int topDistance;

    private BookShelfManageAdapter adapter;
    private TextView mSelectAll;
    private TextView mDelete;
    private TextView mTitle;

    public ShelfManageDialog(Activity activity, int topDistance, List<BookshelfTag> shelf) {
        super(activity, R.style.ShelfManageDialog);
        this.topDistance = topDistance;
        // Only books are managed; the ad cell is left out.
        if (shelf != null) {
            for (BookshelfTag tag : shelf) {
                if (tag instanceof Book) {
                    books.add((Book) tag);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shelf_manage);
        Window window = getWindow();
        if (window != null) {
            // With gravity TOP, y moves the full-size window down: a topDistance of 200 puts the
            // dialog's top 200 pixels below the screen's top.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.TOP;
            lp.y = topDistance;
            window.setAttributes(lp);
        }

        mTitle = findViewById(R.id.shelfManageTitle);
        mSelectAll = findViewById(R.id.shelfManageSelectAll);
        mDelete = findViewById(R.id.shelfManageDelete);
        RecyclerView recyclerView = findViewById(R.id.shelfManageList);
        // Three books a row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new BookShelfManageAdapter(getContext(), books, selectedBooks)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A position outside the list is ignored rather than read.
                        if (position < 0 || position >= books.size()) {
                            return;
                        }
                        Book book = books.get(position);
                        // Membership is decided by Book.equals, so a tap adds the book or removes
                        // it.
                        if (selectedBooks.contains(book)) {
                            selectedBooks.remove(book);
                        } else {
                            selectedBooks.add(book);
                        }
                        // Only the tapped cell is redrawn; refreshState updates the counts.
                        adapter.notifyItemChanged(position);
                        refreshState();
                    }
                });
        recyclerView.setAdapter(adapter);

        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty shelf never counts as all selected. With 5 books and 5 selected the tap
                // clears the selection; with 3 of 5 it clears and adds all 5.
                boolean allSelected = !books.isEmpty() && selectedBooks.size() == books.size();
                selectedBooks.clear();
                if (!allSelected) {
                    selectedBooks.addAll(books);
                }
                // The whole grid is redrawn, because any cell may have changed.
                adapter.notifyDataSetChanged();
                refreshState();
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        findViewById(R.id.shelfManageDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Sets the texts for an empty selection before the dialog shows.
        refreshState();
    }

    private void refreshState() {
        int count = selectedBooks.size();
        // With 2 selected the title reads 已选择2本, the button 删除(2) and is enabled; with none it is
        // disabled.
        mTitle.setText(count > 0 ? "已选择" + count + "本" : "整理书架");
        mDelete.setText(count > 0 ? "删除(" + count + ")" : "删除");
        mDelete.setEnabled(count > 0);
        // Uses a size comparison: the label switches to 取消全选 when every book is selected.
        mSelectAll.setText(!books.isEmpty() && count == books.size() ? "取消全选" : "全选");
    }

    private void deleteSelected() {
        // Nothing happens with an empty selection.
        if (selectedBooks.isEmpty()) {
            return;
        }
        // A copy, so changes to the selection after the tap don't change what is deleted.
        final List<Book> deleted = new ArrayList<>(selectedBooks);
        ApiClient.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                BookShelfRepository.deleteBooks(deleted);
                // true is emitted only after deleteBooks returns, so the steps in onNext run only
                // when the local delete finished.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribe(new ApiObserver<Boolean>() {
            @Override
            public void onNext(Boolean done) {
                // The push comes after the local delete, so it carries the deleted rows.
                ShelfSyncManager.pushShelf();
                Message message = Message.obtain();
                message.what = 2147483643;
                // The message goes on the default EventBus.
                EventBus.getDefault().post(message);
                ToastUtil.show(ToastUtil.TYPE_SUCCESS, "删除成功");
                // The dialog closes last, after the toast.
                dismiss();
            }
        });
    }
}
