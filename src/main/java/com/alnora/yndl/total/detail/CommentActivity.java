/*
 * Shows and pages through the comments of one item identified by the "id" and "type" extras, and
 * lets the user post a new one. onCreate reads the extras, picks the app's user or a guest
 * account, builds the views and requests the first page, and loadMore from the list requests the
 * pages after it. Each GetCommentAsyncTask reply is parsed and sorted, then handed to
 * updateAdapterView, which replaces or extends the shared comments list that CommentAdapter
 * displays. nowPage counts the pages that returned at least one comment. It sets the next page
 * number and decides whether the list is replaced or appended.
 */
package com.alnora.yndl.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.model.CommentObject;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.user.LoginActivity;
import com.alnora.yndl.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends MyActivity implements View.OnClickListener, MyRecyclerView.onLoadMoreListener {
    /**
     * Request code for the login screen; onActivityResult matches on it to reload the user and
     * refresh the input panel.
     */
    private final static int LOGIN = 1;

    /**
     * id and type come from the launching intent and are sent with every load and submit; nowPage
     * is the number of non-empty pages loaded so far.
     */
    private int id = -1, type = -1, nowPage = 0;
    private String title;
    private LinearLayout ll_not_login, ll_login, ll_load;
    private AppCompatButton btn_send;
    private AppCompatEditText et_edit;
    private ProgressBar send_progressBar, load_progressBar;
    private MyRecyclerView recyclerView;
    private TextView tv_no_comment;
    private CommentAdapter commentAdapter;
    private List<CommentObject> comments;
    private UserObject userObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type", -1);
        id = bundle.getInt("id", -1);
        title = bundle.getString("name");
        if (id == -1) {
            finish();
        }
        userObject = MyApp.getInstance().getUserObject();
        // After this block userObject is not null, so the first changeView call shows the input
        // panel and sendMessage has a user to submit with.
        if (userObject == null) {
            // fall back to the guest account
            userObject = new UserObject("", "", "", 86, "1234567890", "", 18, "GUEST_PASSWORD_PLACEHOLDER");
        }
        // Order matters: changeView and loadData use views that initView looks up, so it must run
        // first.
        initView();
        changeView();
        loadData(nowPage);
    }

    private void initView() {
        setContentView(R.layout.activity_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ll_not_login = (LinearLayout) findViewById(R.id.ll_not_login);
        ll_not_login.setOnClickListener(this);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);

        send_progressBar = (ProgressBar) findViewById(R.id.send_progressBar);
        send_progressBar.setVisibility(View.GONE);
        btn_send = (AppCompatButton) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        et_edit = (AppCompatEditText) findViewById(R.id.et_edit);
        load_progressBar = (ProgressBar) findViewById(R.id.load_progressBar);
        load_progressBar.setVisibility(View.GONE);

        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(CommentActivity.this, LinearLayoutManager.VERTICAL, false));
        // The activity registers itself so the list can call loadMore to fetch further pages.
        recyclerView.setLoadMoreListener(this);
        // comments is the same list object the adapter reads, so changing it here and then calling
        // a notify method is what updates the screen.
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(CommentActivity.this, comments);
        recyclerView.setAdapter(commentAdapter);

        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        ll_load.setVisibility(View.GONE);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        // The empty-state text starts hidden and is shown only when the first page fails to parse.
        hideNoComment();
    }

    private void showNoComment() {
        if (tv_no_comment.getVisibility() != View.VISIBLE) {
            tv_no_comment.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoComment() {
        if (tv_no_comment.getVisibility() != View.GONE) {
            tv_no_comment.setVisibility(View.GONE);
        }
    }

    /**
     * The input panel is shown when the app reports a login or a user object is held, the guest
     * account included; otherwise the login prompt is shown. When the panel is shown, the adapter
     * is told to pick up the logged-in user.
     */
    private void changeView() {
        boolean isOk = MyApp.getInstance().isLogin();
        if (!isOk & userObject != null) {
            isOk = true;
        }
        if (isOk) {
            ll_not_login.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
            if (commentAdapter != null)
                commentAdapter.notifiISLogin();
        } else {
            ll_not_login.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
        }
    }

    /**
     * The result comes back through onActivityResult with request code LOGIN.
     */
    private void gotoLoginActivity() {
        startActivityForResult(new Intent(CommentActivity.this, LoginActivity.class), LOGIN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_not_login:
                gotoLoginActivity();
                break;
            case R.id.btn_send:
                // The text is trimmed, so input made only of spaces counts as empty in
                // sendMessage.
                sendMessage(et_edit.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN:
                // The user is reloaded whatever resultCode is, so a cancelled login still
                // refreshes the panel; if getUserObject returns null, the login prompt appears and
                // sendMessage refuses to send.
                userObject = MyApp.getInstance().getUserObject();
                changeView();
                break;
        }
    }

    /**
     * Requests the page after the given count: nowPage 0 fetches page 1 and nowPage 2 fetches page
     * 3. Page 1 uses the full-screen progress bar and later pages use the footer ll_load.
     */
    private void loadData(int page) {
        final int loadPage = page + 1;
        if (loadPage == 1) {
            load_progressBar.setVisibility(View.VISIBLE);
        } else {
            ll_load.setVisibility(View.VISIBLE);
        }
        new GetCommentAsyncTask(id, type, loadPage, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // 111 is the transport's success code; for any other status the list stays
                // unchanged and only the spinners are hidden.
                if (ioStatusObject.getStatus() == 111) {
                    String data = ioStatusObject.getRaw();
                    List<CommentObject> commentObjects = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        // on the first page, the first element is skipped
                        if (loadPage == 1) {
                            JSONArray newArray = new JSONArray();
                            // For example, a reply of 11 entries gives at most 10 comments on page
                            // 1, while later pages keep every entry.
                            for (int i = 1; i < jsonArray.length(); i++) {
                                newArray.put(jsonArray.get(i));
                            }
                            jsonArray = newArray;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject and getString throw JSONException when an entry or key
                            // is missing, which stops parsing; entries already added are kept.
                            JSONObject c = jsonArray.getJSONObject(i);
                            int comment_id = DataLoad.getIntVal(c.getString("comment_id"));
                            int user_id = DataLoad.getIntVal(c.getString("user_id"));
                            String comment_desc = c.getString("comment_desc");
                            long time = Long.parseLong(c.getString("time"));
                            String image = c.getString("image");
                            String user_phone = c.getString("user_phone");
                            String user_name = c.getString("user_name");
                            // Entries whose id, user id or time is -1 are dropped one by one
                            // instead of failing the page.
                            if (comment_id != -1 && user_id != -1 && comment_desc != null && time != -1 && image != null && user_phone != null && user_name != null)
                                commentObjects.add(new CommentObject(comment_id, user_id, comment_desc, time, image, user_phone, user_name));
                        }
                    } catch (JSONException e) {
                        // page is the count passed in, so the empty-state text appears only when
                        // the first page fails to parse.
                        if (page == 0) {
                            showNoComment();
                        }
                    }
                    // Sorting ascending by comment_id and then reversing puts the highest id
                    // first: ids 5, 9, 7 become 9, 7, 5. Only the new page is sorted, not the
                    // whole list.
                    Collections.sort(commentObjects, new Comparator<CommentObject>() {
                        @Override
                        public int compare(CommentObject o1, CommentObject o2) {
                            return Integer.valueOf(o1.getComment_id()).compareTo(o2.getComment_id());
                        }
                    });
                    Collections.reverse(commentObjects);
                    // nowPage advances only on a non-empty page, so after an empty reply the next
                    // loadMore asks for the same page again. An empty later page shows a short
                    // toast, and an empty first page shows nothing.
                    if (commentObjects.size() > 0) {
                        nowPage++;
                        updateAdapterView(commentObjects);
                    } else if (nowPage != 0) {
                        Toast.makeText(CommentActivity.this, "\u6ca1\u6709\u4e86", Toast.LENGTH_SHORT).show();
                    }
                }
                // Both indicators are cleared on success and failure alike, so a finished request
                // does not leave a spinner up.
                if (load_progressBar.getVisibility() == View.VISIBLE) {
                    load_progressBar.setVisibility(View.GONE);
                }
                if (ll_load.getVisibility() == View.VISIBLE) {
                    ll_load.setVisibility(View.GONE);
                }
            }
        }).execute();
    }

    /**
     * Called after nowPage was incremented, so nowPage 1 means the first page and the list is
     * replaced. For later pages the new items are appended and only their range is notified: 10
     * shown plus 5 new gives notifyItemRangeInserted(10, 5).
     */
    private void updateAdapterView(List<CommentObject> commentObjects) {
        if (nowPage == 1) {
            comments.clear();
            comments.addAll(commentObjects);
            commentAdapter.notifyDataSetChanged();
        } else {
            int position = comments.size();
            comments.addAll(commentObjects);
            commentAdapter.notifyItemRangeInserted(position, commentObjects.size());
        }
        // After a later page, the list's loading state is ended one second later through the
        // view's handler; the first page does not call loadFinish.
        if (nowPage > 1) {
            recyclerView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.loadFinish(null);
                }
            }, 1000);
        }
    }

    /**
     * Refuses empty text or a missing user with the same toast. Otherwise it submits with the
     * user's type, phone and password, hides the send button until the reply arrives, and passes
     * send_progressBar to the task.
     */
    private void sendMessage(final String desc) {
        if (desc == null || desc.isEmpty() || userObject == null) {
            Toast.makeText(CommentActivity.this, getString(R.string.comment_cannot_empty), Toast.LENGTH_SHORT).show();
        } else {
            new SubmitCommentAsyncTask(id, type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), desc, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    // Success needs both transport status 111 and a JSON "status" of 190; a parse
                    // failure leaves status at -1, which counts as failure.
                    if (ioStatusObject.getStatus() == 111) {
                        String data = ioStatusObject.getRaw();
                        int status = -1;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            status = jsonObject.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status == 190) {
                            et_edit.setText(null);
                            // RESULT_OK tells the launching screen that a comment was posted.
                            setResult(RESULT_OK);
                            // The new comment is shown locally at the top without reloading; it
                            // gets Integer.MAX_VALUE as its id, the current time and an empty
                            // image string.
                            CommentObject commentObject = new CommentObject(Integer.MAX_VALUE, userObject.getUser_id(), desc, System.currentTimeMillis(), "", userObject.getUser_phone(), userObject.getUser_name());
                            comments.add(0, commentObject);
                            recyclerView.smoothScrollToPosition(0);
                            commentAdapter.notifyDataSetChanged();
                            hideNoComment();
                        } else {
                            sendCommentFail();
                        }
                    } else {
                        sendCommentFail();
                    }
                    // Restores the button hidden after execute, on success and failure alike.
                    if (btn_send.getVisibility() != View.VISIBLE)
                        btn_send.setVisibility(View.VISIBLE);
                }
            }, send_progressBar).execute();
            // Hidden right after execute() so the user cannot submit again while waiting.
            btn_send.setVisibility(View.INVISIBLE);
        }
    }

    private void sendCommentFail() {
        Toast.makeText(CommentActivity.this, getString(R.string.comment_send_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadMore() {
        // nowPage makes this fetch the page after the last non-empty one.
        loadData(nowPage);
    }
}
