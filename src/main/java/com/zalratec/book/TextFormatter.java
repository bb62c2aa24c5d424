/*
 * Normalizes prose with ordered regex replacements: it collapses double hyphens, turns hyphens
 * into dashes and puts one space after punctuation. If a replacement throws, the text is returned
 * as far as it got.
 */
package com.zalratec.book;

public class TextFormatter {
    public static String formatText(String text) {
        try {
            text = text.replaceAll("--", "-");
            text = text.replaceAll("из за", "из-за");
            text = text.replaceAll("из под", "из-под");
            text = text.replaceAll(" - ", "\u00a0\u2014 ");
            text = text.replaceAll("[^\\w\\p{L}]-", "\n— ");
            text = text.replaceAll("( )*\\(( )*", " (");
            text = text.replaceAll("( )*\\)( )*", ") ");
            // A period before a digit or another period is left as is, so "3.5" is unchanged.
            text = text.replaceAll("( )*(\\.)(?![.\\d])( )*", ". ");
            text = text.replaceAll("( )*(\\,)(?!\\d)( )*", ", ");
            text = text.replaceAll("( )*(\\!)( )*", "! ");
            text = text.replaceAll("( )*(\\?)( )*", "? ");
            text = text.replaceAll("( )*(\\:)( )*", ": ");
            text = text.replaceAll("( )*(\\;)( )*", "; ");
        }
        catch (Exception expr) {
            expr.printStackTrace();
        }

        return text;
    }
}
