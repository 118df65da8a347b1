/*
 * Finds and masks words from a fixed list, given either as a string array resource or as a plain
 * array. findSensitiveWord, contains and replaceSensitive run on the calling thread. checkAsync
 * and replaceAsync do the same work on a new thread and post a FilterResult to resultHandler,
 * which calls the FilterListener on the thread that built the filter. Null or empty text is never
 * sent to a thread: both async methods call onReplaceSkipped at once with a null result.
 */
package com.gv.djc.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gv.app.R;

public class SensitiveWordFilter {
    public static final int RESULT_FOUND = 1;
    public static final int RESULT_NOT_FOUND = 2;
    /**
     * onReplaceSkipped serves two cases: a word found by checkAsync, as (text, word), and skipped
     * empty input, as (text, null).
     */
    public interface FilterListener {
        void onCheckComplete(String text);
        void onReplaceSkipped(String text, String result);
        void onReplaceComplete(String text, String result);
    }
    public static final int MSG_CHECK = 3;
    public static final int MSG_REPLACE = 4;
    protected String[] sensitiveWords;
    protected FilterListener listener;

    /**
     * firstText and secondText swap roles by message. For MSG_CHECK, first is the found word and
     * second is the checked text; for MSG_REPLACE, first is the input and second is the masked
     * text.
     */
    public class FilterResult{
        public int resultCode;
        public String firstText;
        public String secondText;
        public Object payload;
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs the filter, so that
     * thread must have a Looper, such as the main thread.
     */
    protected Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_CHECK:{
                    FilterResult result = (FilterResult) msg.obj;
                    // A found word goes to onReplaceSkipped with the text and the word; no word
                    // goes to onCheckComplete with the text.
                    if (result.resultCode == RESULT_FOUND) {
                        if (listener != null) {
                            listener.onReplaceSkipped(result.secondText, result.firstText);
                        }
                    } else if (result.resultCode == RESULT_NOT_FOUND) {
                        if (listener != null) {
                            listener.onCheckComplete(result.secondText);
                        }
                    }
                    break;
                }
                case MSG_REPLACE:{
                    FilterResult result = (FilterResult) msg.obj;
                    if (listener != null) {
                        listener.onReplaceComplete(result.firstText, result.secondText);
                    }
                    break;
                }
            }
        }
    };

    public SensitiveWordFilter(Context context){
        // Uses the app's sensitive_string array resource.
        sensitiveWords = context.getResources().getStringArray(R.array.sensitive_string);
    }

    public SensitiveWordFilter(Context context, int arrayResId){
        sensitiveWords = context.getResources().getStringArray(arrayResId);
    }

    public SensitiveWordFilter(String[] stringArray){
        sensitiveWords = stringArray;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void checkAsync(final String text){
        boolean run = false;
        if(text!=null && !text.isEmpty()) {
            run = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String word = findSensitiveWord(text);
                    FilterResult result = new FilterResult();
                    result.firstText = word;
                    if (word == null) {
                        result.resultCode = RESULT_NOT_FOUND;
                    } else {
                        result.resultCode = RESULT_FOUND;
                    }
                    result.secondText = text;
                    Message msg = resultHandler.obtainMessage(MSG_CHECK, result);
                    resultHandler.sendMessage(msg);
                }
            }.start();
        }
        // Reached only for null or empty text, and the listener is called before this method
        // returns.
        if(!run && listener != null){
            listener.onReplaceSkipped(text, null);
        }
    }

    public boolean contains(String text){
        boolean result = false;
        String word = findSensitiveWord(text);
        if(word != null){
            result = true;
        }
        return result;
    }

    /**
     * Returns the first list entry, in array order, that occurs anywhere in the text as a plain
     * substring. It returns null if none does or the text is null or empty. For example, with
     * entries ["cd", "bc"] and text "abcd", the result is "cd" even though "bc" appears earlier in
     * the text.
     */
    public String findSensitiveWord(String text){
        String result = null;
        if(text!=null && !text.isEmpty()) {
            int count = sensitiveWords.length;
            String tmp = null;
            for(int i=0; i<count; i++){
                tmp = sensitiveWords[i];
                if(text.indexOf(tmp) >= 0){
                    result = new String(tmp);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Each matching entry is replaced by repStr repeated once per character. For example, "abc"
     * with "*" becomes "***". Matches are tested against the original text, and each entry is
     * replaced as literal text. Returns null for null or empty text.
     */
    public String replaceSensitive(String text, String repStr){
        String result = null;
        if(text!=null && !text.isEmpty()) {
            int count = sensitiveWords.length;
            String tmp = null;
            result = new String(text);
            for(int i=0; i<count; i++){
                tmp = sensitiveWords[i];
                if(text.indexOf(tmp) >= 0){
                    int len = tmp.length();
                    String rep = "";
                    for(int j=0; j<len; j++){
                        rep += repStr;
                    }
                    result = result.replace(tmp, rep);
                    if(count <= len){
                        break;
                    }
                }
            }
        }

        return result;
    }

    public void replaceAsync(final String text, final String repStr){
        boolean run = false;
        if(text!=null && !text.isEmpty()) {
            run = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The replacement runs on the worker thread; only the result crosses back
                    // through the handler.
                    String result = replaceSensitive(text, repStr);
                    FilterResult filterResult = new FilterResult();
                    filterResult.firstText = text;
                    filterResult.secondText = result;
                    Message msg = resultHandler.obtainMessage(MSG_REPLACE, filterResult);
                    resultHandler.sendMessage(msg);
                }
            }.start();
        }
        // Reached only for null or empty text, and the listener is called before this method
        // returns.
        if(!run && listener != null){
            listener.onReplaceSkipped(text, null);
        }
    }
}
