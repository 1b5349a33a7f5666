/*
 * Filters blocked words from chat text in two ways. filterMessage matches each word of the plain
 * list literally and without regard to case, replaces it with a wildcard string, and turns a
 * message left blank into a system notice. filterText uses regexes built once at init, which also
 * match a word with spaces, tabs, newlines or commas between its characters, and deletes each
 * match. The word list and the patterns are static, so the single instance only makes init run
 * once; setShieldedWords changes the list alone.
 */
package sgt.o8app.main;

import android.os.Build;

import com.pelvitix.laozi.MyApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppLogger;
import app.util.CommonUtils;
import sgt.o8app.message.ChatMessage;
import sgt.utils.website.model.ModelHelper;

public class ShieldedWordFilter {
    private static ShieldedWordFilter instance;

    private static ArrayList<String> shieldedWords = new ArrayList<>();
    private static ArrayList<String> regexPatterns = new ArrayList<>();

    private ShieldedWordFilter(ArrayList<String> _shieldedWords) {
        synchronized (shieldedWords) {
            shieldedWords = _shieldedWords;

            // Patterns are built only here, from the list given to init.
            buildPatterns(shieldedWords);
        }
    }

    public static ChatMessage filterMessage(ChatMessage chatMessage) {
        try {
            List<String> shieldedWordList = getShieldedWords();

            //1. 把空白和特殊字元刪掉
            String input = CommonUtils.getTrimBlank(chatMessage.getBody());//去掉空格、特殊空白、特殊字元

            String replacement = MyApp.getAppContext().getString(R.string.wildcard);

            //2. 把屏蔽字替換掉
            boolean bChanged = false;
            for (int i = 0; i < shieldedWordList.size(); ++i) {
                // Matching is case-insensitive, and words that the mask itself contains (such as
                // empty ones) or words longer than the input are skipped. Each word is matched
                // literally.
                if (!replacement.contains(shieldedWordList.get(i)) && input.length() >= shieldedWordList.get(i).length() && input.toLowerCase().contains(shieldedWordList.get(i).toLowerCase())) {
                    // Skipping words contained in the mask matters: replacing such a word would
                    // bring it back, and the scan would never settle.
                    String regex = "(?iu)" + Pattern.quote(shieldedWordList.get(i));
                    input = input.replaceAll(regex, replacement);
                    bChanged = true;
                    // Resetting i sends the scan through the list again after each replacement.
                    i = 0;
                }
            }
            // 3. 如果內容有被屏蔽字過濾掉且結果為空白，則改為系統訊息
            if (bChanged) {
                if (input.length() == 0 || CommonUtils.isBlank(input)) {//是空白
                    // A message emptied by masking becomes a system message from the contact
                    // address carrying the shielded-word error text.
                    chatMessage = new ChatMessage("", ModelHelper.getContactEmail(), MyApp.getAppContext().getString(R.string.shielded_word_error), ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.TEXT);
                } else {
                    chatMessage.setBody(input);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatMessage;
    }

    public static String filterText(String input) {
        String result = input;
        try {
            // If anything throws, the input is returned unchanged.
            result = removeMatches(result, getPatterns());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void init(ArrayList<String> _shieldedWords) {
        if (instance == null) {
            instance = new ShieldedWordFilter(_shieldedWords);
            return;
        }
        AppLogger.warn("ShieldedWordManager has already been created.");
    }

    public static void setShieldedWords(String shieldedWord) {
        synchronized (shieldedWords) {
            shieldedWords = new ArrayList<>(Arrays.asList(shieldedWord.split(",")));
        }
    }

    private void buildPatterns(ArrayList<String> shieldedWords) {
        String regexString;
        for (String word : shieldedWords) {
            // For "ab" this gives \Qa\E, then the separator class, then \Qb\E, so "a, b" or "a b"
            // also matches.
            regexString = joinCharsWith(word, "[\\s\\　\\n\\t\\,\\，]*");
            regexPatterns.add(regexString);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Longest patterns go first, so that a longer word is removed before a shorter word
            // inside it can break it up; for words "abc" and "b", removing "b" first would leave
            // "ac". Below API 24, init order stays.
            Collections.sort(regexPatterns, Comparator.comparingInt(String::length).reversed());
        }
    }

    public static List<String> getShieldedWords() {
        synchronized (shieldedWords) {
            // Returns a read-only view of the list currently held, not a copy.
            return Collections.unmodifiableList(shieldedWords);
        }
    }

    public static List<String> getPatterns() {
        synchronized (regexPatterns) {
            return Collections.unmodifiableList(regexPatterns);
        }
    }

    public static String joinCharsWith(String word, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            builder.append(Pattern.quote(String.valueOf(word.charAt(i))));
            if (i < word.length() - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    public static void clear() {
        synchronized (shieldedWords) {
            shieldedWords.clear();
            instance = null;
        }
    }


    public static String removeMatches(String original, List<String> patterns) {
        System.out.println("Original string: " + original);
        int p = 0;
        // Any pass that shortens the text restarts at the first pattern; the loop ends because
        // each restart needs a strictly shorter string.
        while (p < patterns.size()) {
            String patternString = patterns.get(p);
            int originalLength = original.length();

            if (!patternString.equals("?")) {
                // CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters.
                Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(original);
                original = matcher.replaceAll("");
                if (original.length() < originalLength) {
                    // 如果字串長度有變化，則從第一個模式開始重新執行
                    p = -1;
                }
            }
            p++;
        }

        return original;
    }
}
