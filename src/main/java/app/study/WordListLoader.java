/*
 * Background thread that parses the bundled raw resource R.raw.words as JSON into a list of
 * WordVo. It uses a Gson instance from Util's getGsonBuilder2 and stores the list in the given
 * WordList's words field. Until run finishes, the WordList keeps its earlier list, which starts
 * empty.
 */
package app.study;

import com.nn.nnbdc.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import beidanci.api.model.WordVo;
import app.ui.BaseActivity;
import com.google.gson.reflect.TypeToken;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads the bundled word list from the raw resources into a {@link WordList}.
 **/
public final class WordListLoader extends Thread {
    public final WordList words;
    public final BaseActivity context;

    public void run() {
        try {
            InputStream inputStream = this.context.getResources().openRawResource(R.raw.words);
            Intrinsics.checkNotNullExpressionValue(
                inputStream,
                "myActivity.resources.openRawResource(R.raw.words)"
            );
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // The local TypeToken subclass keeps the generic type List<? extends WordVo>, so Gson
            // knows the element type despite erasure.
            final class WordListType extends TypeToken<List<? extends WordVo>> {
            }

            Type objectType = (new WordListType()).getType();
            WordList wordList = this.words;
            // fromJson reads the whole stream. Its own unchecked exceptions for malformed JSON are
            // not caught by the IOException handler below.
            Object object = Util.INSTANCE.getGsonBuilder2().create().fromJson(bufferedReader, objectType);
            Intrinsics.checkNotNullExpressionValue(object, "Util.gsonBuilder2.create…fferedReader, objectType)");
            wordList.words = (List<? extends WordVo>) object;
            inputStream.close();
        } catch (IOException e) {
            // On an IOException the stack trace is printed and words keeps its earlier list.
            e.printStackTrace();
        }

    }

    public WordListLoader(WordList words, BaseActivity context) {
        this.words = words;
        this.context = context;
    }
}
