/*
 * Builds complete HTML pages as strings, each loading km.js and apij.js from the asset js folder
 * and wrapping the caller's body markup. The styled variants also add a stylesheet and two
 * @font-face rules that point at .ttf files in a given folder. They differ only in the stylesheet
 * asset, km.css versus km_test.css.
 */
package jp.pelvinor.ssn.kama.ja.util;

import android.content.Context;

/**
 * HTML構築ユーティリティ
 */
public class HtmlBuilder {
	/**
	 * Context is unused; the asset URL is fixed.
	 */
	public static String getJsBaseUrl(Context context) {
		return "file:///android_asset/js/";
	}

	/**
	 * bodyHtml is appended raw, not passed through format, so a '%' in it cannot break formatting.
	 * With styles turned off, the font folder and name that the styled builders use are not written.
	 */
	public static String buildHtml(String titleLabel, String bodyHtml, String fontPath, String fontName, Context context) {
    	// titleLabel goes in as a format argument rather than as the format string, so a '%' in it
    	// is also written as is.
    	String jsBaseUrl = getJsBaseUrl(context);
    	StringBuilder sb = new StringBuilder();
    	// ヘッダ部分
		sb.append(String.format("<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"));
		sb.append(String.format("<script type=\"text/javascript\" src=\"%skm.js\"></script>", jsBaseUrl));
		sb.append(String.format("<script type=\"text/javascript\" src=\"%sapij.js\"></script>", jsBaseUrl));
		sb.append(String.format("<title>%s</title></head>", titleLabel));
    	sb.append("<body>");
    	sb.append(bodyHtml);
		sb.append("</body>");
		sb.append("</html>");
		
		return sb.toString();
	}

	public static String buildStyledHtml(String titleLabel, String bodyHtml, String fontPath, String fontName, String subFontName, Context context) {
    	String jsBaseUrl = getJsBaseUrl(context);
    	StringBuilder sb = new StringBuilder();
    	// ヘッダ部分
		sb.append(String.format("<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"));
		sb.append(String.format("<script type=\"text/javascript\" src=\"%skm.js\"></script>", jsBaseUrl));
		sb.append(String.format("<script type=\"text/javascript\" src=\"%sapij.js\"></script>", jsBaseUrl));
		sb.append(String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/km.css\" media=\"all\">"));
		// The format takes eight arguments in order: the title; the main family, path and file;
		// the sub family, path and file; then the body family.
		sb.append(String.format("<title>%s</title><style type=\"text/css\"><!-- @font-face {font-family: '%s';src: url('file://%s/%s.ttf');}@font-face {font-family: '%s';src: url('file://%s/%s.ttf');}body {font-family: '%s';padding-top:80px;padding-left:30px;padding-right:30px;padding-bottom:0px;} --></style></head>", 
				titleLabel, fontName, fontPath, fontName, subFontName, fontPath, subFontName, fontName));
    	sb.append("<body>");
    	sb.append(bodyHtml);
		sb.append("</body>");
		sb.append("</html>");
		
		return sb.toString();
	}

	/**
	 * Produces the same output as buildStyledHtml except that it links km_test.css.
	 */
	public static String buildTestStyledHtml(String titleLabel, String bodyHtml, String fontPath, String fontName, String subFontName, Context context) {
    	String jsBaseUrl = getJsBaseUrl(context);
    	StringBuilder sb = new StringBuilder();
    	// ヘッダ部分
		sb.append(String.format("<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"));
		sb.append(String.format("<script type=\"text/javascript\" src=\"%skm.js\"></script>", jsBaseUrl));
		sb.append(String.format("<script type=\"text/javascript\" src=\"%sapij.js\"></script>", jsBaseUrl));
		sb.append(String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/km_test.css\" media=\"all\">"));
		sb.append(String.format("<title>%s</title><style type=\"text/css\"><!-- @font-face {font-family: '%s';src: url('file://%s/%s.ttf');}@font-face {font-family: '%s';src: url('file://%s/%s.ttf');}body {font-family: '%s';padding-top:80px;padding-left:30px;padding-right:30px;padding-bottom:0px;} --></style></head>", 
				titleLabel, fontName, fontPath, fontName, subFontName, fontPath, subFontName, fontName));
    	sb.append("<body>");
    	sb.append(bodyHtml);
		sb.append("</body>");
		sb.append("</html>");
		
		return sb.toString();
	}

}
