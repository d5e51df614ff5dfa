/*
 * Lays out formatted text into width-limited lines of 3D text chunks. convert parses the message
 * with AcadTextParser, then convert_level walks the token list: data tokens are split on spaces
 * and added word by word to a pending buffer, metadata tokens start a new paragraph or change
 * scale, font or colour, and level tokens recurse or return. Each run of text in one style is
 * flushed as a TTF_TextChunk onto the current TTF_TextLine, and finished lines go into the
 * TTF_TextParagraph that convert returns.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;
import java.util.StringTokenizer;

final class TTF_AcadText {
	AcadTextParser parser;
	List parsed;
	int parsedIndex;
	
	TTF_TextLine currentLine;
	TTF_TextParagraph paragraph;
	
	double maxWidth;
	double currentWidth;
	StringBuffer currentLineText = new StringBuffer();
	Graphics2D grphs;
	DxfEntity entity;

	TTF_TextParagraph convert(DxfEntity ent, String msg, double width, int justifyHorz, int justifyVert, Graphics2D g, int initialColor, Font initialFont, double initialScale, DXFObjects DXFObj) {
		this.parser = new AcadTextParser(msg);
		this.parser.parse();
		this.parsed = this.parser.getParsedList();
		this.parsedIndex = 0;
		this.maxWidth = width;
		
		this.currentLine = new TTF_TextLine();
		this.entity = ent;
		this.grphs = g;
		// The caller's font is saved here and restored at the end, because font commands in the
		// text call setFont on the same Graphics2D.
		Font savedFont = g.getFont();
		g.setFont(initialFont);
		this.paragraph = new TTF_TextParagraph(width, justifyHorz, justifyVert);
		convert_level(initialFont, initialColor, initialScale, DXFObj);
		g.setFont(savedFont);
		return this.paragraph;
	}
	
	/**
	 * Font, colour and scale are parameters, so changes made inside a nested group stay local to
	 * its recursive call. parsedIndex is a field, so after the recursive call returns, the caller
	 * resumes after the group's tokens.
	 */
	private void convert_level(Font currentFont, int currentColor, double currentScale, DXFObjects DXFObj) {
		FontMetrics currentFm = this.grphs.getFontMetrics();
		while (this.parsedIndex < this.parsed.size()) {
			Object[] token = (Object[]) this.parsed.get(this.parsedIndex++);
			if (token[0] == AcadTextParser.DATA) {
				// Returning the delimiters keeps spaces as their own tokens, so they are measured
				// and kept in the line text.
				StringTokenizer st = new StringTokenizer((String)token[1], " ", true);
				
				while(st.hasMoreTokens()) {
					String word = st.nextToken();
					double tokenWidth = currentFm.stringWidth(word) * currentScale;
					// A line wraps only when it already holds something, so a word wider than
					// maxWidth still goes alone on a line. Pending text is flushed as a chunk
					// before the line is closed.
					if (this.currentWidth > 0 && tokenWidth + this.currentWidth > this.maxWidth) {
						addChunk(currentColor, currentScale, DXFObj);
						newLine();
					}
					//Add the word to current line
					this.currentLineText.append(word);
					this.currentWidth += tokenWidth;
				}
				
				//Flush text line
				addChunk(currentColor, currentScale, DXFObj);
				
			} else if (token[0] == AcadTextParser.METADATA) {
				String comm = (String)token[1];
				// Only the first letter selects the command; the rest of the string is its
				// argument.
				char c = Character.toUpperCase(comm.charAt(0));
				if (c == 'P') {
					//New paragraph. Flush a new chunk if required
					if (this.currentWidth > 0)
						addChunk(currentColor, currentScale, DXFObj);
					newLine();
			
				} else if (c == 'H') {
					//Scale character
					int ind = comm.indexOf('x');
					if (ind < 0)
						ind = comm.indexOf('X');
					// A factor followed by 'x' or 'X' multiplies the scale, so nested factors
					// compound: 0.5x inside 2x gives 1.0. Without it the value is an absolute
					// height, scaled to the cap height of "A" as the entity's own height is.
					float newScale = (new Float(comm.substring(1, ind < 0 ? comm.length() : ind))).floatValue();
					if (ind < 0)
						currentScale = newScale / currentFont.createGlyphVector(this.grphs.getFontRenderContext(), "A").getOutline().getBounds2D().getHeight();
					else
						currentScale *= newScale;
				
				} else if (c == 'F') {
					//Change font type; anything after '|' is ignored
					int ind = comm.indexOf('|');
					String fontname;
					if (ind < 0)
						fontname = comm.substring(1);
					else
						fontname = comm.substring(1, ind);
					currentFont = new Font(fontname, Font.PLAIN, currentFont.getSize());
					this.grphs.setFont(currentFont);
					currentFm = this.grphs.getFontMetrics();
				
				} else if (c == 'C') {
					currentColor  = (new Integer(comm.substring(1))).intValue();
					//When color is 256 character inherits the layer color
					//When color is 0 character inherits block color
					if (currentColor == 256)
						currentColor = this.entity.getColorIndexByLayer();
					else if (currentColor == 0) 
						currentColor = this.entity.getColorIndexByBlock();
				}
				
			} else if (token[0] == AcadTextParser.LEVEL_UP) {
				// The nested group may have changed the Graphics2D font, so this level's font and
				// metrics are set back here.
				convert_level(currentFont, currentColor, currentScale, DXFObj);
				this.grphs.setFont(currentFont);
				currentFm = this.grphs.getFontMetrics();
				
			} else if (token[0] == AcadTextParser.LEVEL_DOWN) {
				return;
			}
		}
		if (this.currentWidth > 0)
			this.paragraph.addTextLine(this.currentLine);
	}

	private void newLine() {
		this.paragraph.addTextLine(this.currentLine);
		this.currentLine = new TTF_TextLine();
		this.currentWidth = 0;
	}

	/**
	 * Builds the chunk from the font now set on grphs, then empties the buffer. currentWidth is
	 * kept, so chunks in different styles share one line width.
	 */
	private void addChunk(int currentColor, double currentScale, DXFObjects DXFObj) {
		TTF_TextChunk chunk = new TTF_TextChunk(new String(this.currentLineText), this.grphs, currentColor, currentScale, DXFObj);
		this.currentLine.addTextChunk(chunk);
		this.currentLineText.delete(0, this.currentLineText.length());
	}
}
