/*
 * Reveals text one character per advance into a page of height/20 display lines, wrapping when the
 * next character would overrun the width in font pixels. full marks a complete page, either
 * because it has no room left or because the text ran out; finished marks that every source line
 * has been consumed. Callers call setText, then advance or fillLine until full, then nextPage to
 * clear the page and continue.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {
	private String[] lines;
	private int lineIndex;
	private int charIndex;
	private short boxWidth;
	private Font font;
	private char currentChar;
	private String[] displayLines;
	private int currentLine;
	public boolean full;
	public boolean finished;
	private short lineHeight;
	private short maxLines;
	
	public TextBox(int width, int height, Font font) {
		lines = null;
		lineIndex = 0;
		charIndex = 0;
		this.boxWidth = (short)width;
		this.font = font;
		lineHeight = 20;
		// Height 60, for example, gives three lines per page.
		this.maxLines = (short)(height / lineHeight);
		displayLines = new String[maxLines];
		currentLine = 0;
		full = false;
		finished = true;
	}
	
	public final void setText(String[] text) {
		lines = text;
		currentChar = 0;
		for (int i = 0; i < maxLines; ++i) {
			displayLines[i] = null;
		}
		currentLine = 0;
		full = false;
		finished = false;
		lineIndex = 0;
		charIndex = 0;
	}
	
	public final void draw(Graphics g, int x, int y) {
		g.setFont(font);
		for (int i = 0; i < maxLines; ++i) {
			try {
				// A null slot makes drawString throw NullPointerException, which ends drawing at
				// the first unfilled line.
				g.drawString(displayLines[i], x, y+lineHeight*i, Graphics.LEFT|Graphics.TOP);
			} catch (Exception e) {
				return;
			}
		}
	}
	
	public final void advance() {
		if (lines == null) {
			System.out.println("[TextBox.advance]:Null Pointer - text");
			return;
		}
		// currentChar is zero when nothing is pending; after the last character of a source line a
		// '\n' is produced to start the next display line.
		if (currentChar == 0 && lineIndex < lines.length) {
			if (charIndex >= lines[lineIndex].length()) {
				++lineIndex;
				charIndex = 0;
				currentChar = '\n';
			} else {
				currentChar = lines[lineIndex].charAt(charIndex);
				++charIndex;
			}
		}
		if (!full) {
			if (displayLines[currentLine] == null) {
				displayLines[currentLine] = "";
			}
			if (currentChar == '\n') {
				++currentLine;
				if (currentLine == maxLines) {
					full = true;
				}
				if (lineIndex >= lines.length) {
					finished = true;
					full = true;
				}
				currentChar = 0;
				return;
			}
			if (font.stringWidth(displayLines[currentLine]) + font.charWidth(currentChar) > boxWidth) {//超出宽度则换行
				++currentLine;
				if (currentLine == maxLines) {
					full = true;
					// The character that did not fit stays pending and becomes the first one on
					// the next page.
					return;
				}
				displayLines[currentLine] = String.valueOf(currentChar);
				currentChar = 0;
			} else {
				displayLines[currentLine] += currentChar;
				currentChar = 0;
			}
		}
	}
	
	public final void fillLine() {
		int line = currentLine;
		while (line == currentLine && !full) {
			advance();
		}
	}
	
	public final void nextPage() {
		if (full) {
			for (int i = 0; i < maxLines; ++i) {
				displayLines[i] = null;
			}
			currentLine = 0;
			full = false;
			if (finished) {
				lines = null;
				lineIndex = 0;
				charIndex = 0;
			}
		} else {
			while (!full && lines != null) {
				advance();
			}
		}
	}
	
	public final boolean hasNoText() {
		if (lines == null) return true;
		return false;
	}
	
	public final int getUsedHeight() {
		return currentLine * lineHeight;
	}
}
