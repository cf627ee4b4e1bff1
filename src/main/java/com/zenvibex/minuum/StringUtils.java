/*
 * Static string helpers for text handling: case conversion with a locale captured at class load,
 * substring counting, stream copying, and tests that classify characters or text as URL-like,
 * alphanumeric, punctuation or boundary using fixed character sets. No state is kept besides the
 * constant tables and that locale.
 */
package com.zenvibex.minuum;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * This class contains static helper methods for string processing.
 */
public class StringUtils {

    /**
     * Read once when the class loads, so a later change of the default locale is not seen by
     * toLower and toUpper.
     */
    private static Locale locale = Locale.getDefault();

    public static int countOccurrences(String string, String toCount) {
        int count = 0;
        // Each search restarts one char after the last match, so overlapping matches count: "aaa"
        // with "aa" gives 2. An empty toCount matches at every index from 0 to length, giving
        // length + 1.
        for (int i = string.indexOf(toCount); i >= 0; i = string.indexOf(toCount, i + 1)) {
            count++;
        }
        return count;
    }
    
    public static String toLower(String string) {
        
        if(string == null){
            return null;
        }
        
        return string.toLowerCase(locale);
    }
    
    public static String toUpper(String string) {
        
        if(string == null){
            return null;
        }
        
        return string.toUpperCase(locale);
    }
    
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        // read returns -1 only at end of stream; neither stream is closed here, so the caller owns
        // both.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
    
    public static boolean isUrlLike(CharSequence string)
    {
        int len = string.length();
        
        for(int i = 0; i < len; i++)
        {
            char c = string.charAt(i);
            
            // Any single digit or one of . @ : \ / is enough; e.g. "abc1" counts as URL-like.
            if(Character.isDigit(c) || c == '.' || c == '@' || c == ':' || c == '\\' || c == '/')
            {
                return true;
            }
            
        }
       
        // Otherwise only the lowercase sequence "www" qualifies, so "WWW" does not.
        return string.toString().contains("www");
    }
    
    
    /**
     * Returns a substring of the given string with the given number of code points removed from the end of the string.
     * @param string original string
     * @param number number of code points to remove
     * @return truncated string
     */
    public static String dropLastCodePoints(String string, int number)
    {
        
        // Counts code points rather than chars so surrogate pairs stay whole; e.g. an emoji counts
        // as 1.
        int length = string.codePointCount(0, string.length());
        
        // Asking for more code points than exist gives an empty string; number equal to the length
        // also gives "" through the else branch.
        if(length < number)
        {
            return "";
        }
        else
        {
            
            // Turns the number of code points to keep into a char index; e.g. "abc" with number 1
            // keeps 2 code points, index 2, giving "ab".
            int endIndex = string.offsetByCodePoints(0, length - number);
            
            return string.substring(0, endIndex);
        }
    }
    
    public static boolean isAlphanumeric(CharSequence string) {
        
        boolean isAlphanumeric = true;
        
        // Stops at the first char that is neither letter nor digit; an empty sequence returns true
        // since the loop never runs.
        for(int i = 0, l = string.length(); i < l; i++)
        {
            char c = string.charAt(i);
            
            if(Character.isLetter(c) || Character.isDigit(c)) {
                isAlphanumeric = true;
            } else { 
                isAlphanumeric = false;
                break;
            }
        }
        
        return isAlphanumeric;
    }


    /**
     * The three sets overlap but differ: '_' only ends a sentence, '&' and '-' only break words,
     * and '>', ':' and ';' are only punctuation.
     */
    private static char[] sentenceEndChars = {'_',')', '}', ']', '.', ',', '!', '?'};

    private static char[] wordBreakChars = {'&','-',')', '}', ']', '.', ',', '!', '?'};

    private static char[] punctuationChars = {')', '}', ']', '>', ':', ';', '.', ',', '!', '?'};

    private static boolean containsChar(char[] list, char character) {
        boolean contains = false;
        for(int i = 0; i < list.length; i++) {
            if(list[i] == character) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static boolean isSentenceEnd(char character){
        return containsChar(sentenceEndChars, character);
    }

    public static boolean isWordBreak(char character) {
        return containsChar(wordBreakChars, character);
    }

    public static boolean isPunctuation(char character) {
        return containsChar(punctuationChars, character);
    }

    /**
     * Unlike the tables above, this set includes opening brackets, quotes and math signs, and any
     * whitespace such as a newline also counts.
     */
    public static boolean isBoundaryChar(char character) {
        switch (character) {
            case '+':
            case '=':
            case ':':
            case '!':
            case '.':
            case ',':
            case '"':
            case '?':
            case ';':
            case '[':
            case ']':
            case '{':
            case '}':
            case '(':
            case ')':
            case '&':
            case '/':
            case '@':
                return true;
            default:
                return Character.isWhitespace(character);
        }
    }

    /**
     * True only for one char that is a letter: "a" is true, while "1" and "ab" are false.
     */
    public static boolean isSingleLetter(String word){
        return word.length() == 1 && Character.isLetter(word.charAt(0));
    }

    public static boolean isEmptyOrNewline(CharSequence text){
        // True only for exactly "\n" or ""; text such as " \n" returns false.
        return "\n".equals(text) || "".equals(text);
    }

}
