package com.gv.djc.adapter;

import android.app.Activity;

import com.gv.djc.model.TaskInfo;

import java.util.List;

/**
 * The author comment lists: the same rows, delete and report as CommentListAdapter2. The delete
 * callback is also taken under the listener names these screens use.
 */
public class AuthorCommentAdapter extends CommentListAdapter2 {

  public AuthorCommentAdapter(Activity activity, List<TaskInfo> comments, int type, CommentDeleteListener listener) {
    super(activity, comments, type, listener);
  }

  public interface AuthorCommentListener extends CommentDeleteListener {
  }

  public static abstract class ActionListener implements CommentDeleteListener {
    public abstract void onAction(int result, int commentId);

    @Override
    public void onCommentDeleted(int result, int commentId) {
      onAction(result, commentId);
    }
  }
}
