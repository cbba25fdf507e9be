/*
 * Splits a UTF-8 classpath resource into whitespace-separated words for script parsing. The
 * constructor and each readWord leave lastChar holding the first character of the next word, so
 * every read begins with one character already consumed. Lines are counted on '\r' only; once the
 * final word is returned, getLineNumber reports -1 and a further readWord throws EOFException.
 * skipLines drops the rest of a line between words.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class ScriptReader {
	private InputStream stream;
	private InputStreamReader reader;
	private StringBuffer token;
	private boolean eof;
	private int lineNumber;
	private int lastChar;
	
	public ScriptReader(String filePath) {
		stream = getClass().getResourceAsStream(filePath);
		lineNumber = 1;
		eof = false;
		token = new StringBuffer();
		if (stream == null) {
			// A missing resource fails at construction rather than on the first read.
			throw new NullPointerException();
		}
		try {
			reader = new InputStreamReader(stream, "UTF-8");
			while ((lastChar = reader.read()) == ' ' || lastChar == '\r' || lastChar == '\n' || lastChar == '\t' 
																							   || lastChar==0 || lastChar==0xFEFF){
				if (lastChar == '\r') {
					lineNumber++;
				}
			}
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final String readWord() throws IOException {
		if (!eof) {
			token.delete(0, token.length());
			try {
				while (lastChar == ' ' || lastChar == '\r' || lastChar == '\n' || lastChar == '\t'|| lastChar==0) {
					if (lastChar == '\r') {
						lineNumber++;
					}
					lastChar = reader.read();
				}
				do {
					if (lastChar!=0) {
						token.append((char)lastChar);
					}
					lastChar = reader.read();
				} while (lastChar != -1 && lastChar != ' ' && lastChar !='\r' && lastChar != '\t');
				if (lastChar == -1) {
					eof = true;
				} else {
					do {
						while (lastChar == ' ' || lastChar == '\r' || lastChar == '\n' || lastChar == '\t'|| lastChar==0) {
							if (lastChar == '\r') {
								lineNumber++;
							}
							lastChar = reader.read();
						}
					} while (false);
				}
			} catch (IOException ex) {
				throw ex;
			}
			return token.toString();
		} else {
			throw new EOFException();
		}
	}
	
	public final int readInt() throws NumberFormatException, IOException {
		return Integer.parseInt(readWord());
	}
	
	public final int getLineNumber() {
		if (eof) {
			return -1;
		}
		return lineNumber;
	}
	
	public final void skipLines(int lines) throws IOException {
		while (lines > 0) {//continue until enough lines are skipped
			while ((lastChar = reader.read()) != -1 && lastChar != '\r');
			if (lastChar == '\r') {//line end
				reader.skip(1L);//skip '\n'
				lineNumber++;
			}
			lines--;
			if (lastChar == -1) {
				eof = true;//read the end of file
			} else {
				// readWord treats zero as whitespace, so this makes the next word start with a
				// fresh read instead of the '\r' just consumed.
				lastChar = 0;
			}
		}
	}
	
	public final void close() {
		try {
			stream.close();
			reader.close();
			reader = null;
			stream = null;
		} catch (IOException e) {}
	}
}
