package com.valvolin.j3d.loaders.DXF;

import java.util.LinkedList;
import java.util.List;

final class TTF_TextLine {
	private StringBuffer lineText;
	private double lineHeight;
	private double lineAdvance;
    private double lineDescent;
	private List chunks;

	TTF_TextLine() {
		super();
		this.chunks = new LinkedList();
		this.lineText = new StringBuffer();
	}

	double getHeight() {
		return this.lineHeight;
	}
	
	double getDescent() {
		return this.lineDescent;
	}

	double getAdvance() {
		return this.lineAdvance;
	}

	List getChunkList() {
		return this.chunks;
	}

	/**
	 * The advance is the sum of the chunk advances. Height and descent are the largest of any
	 * chunk, so an empty line has zero height.
	 */
	void addTextChunk(TTF_TextChunk pChunk) {
		this.chunks.add(pChunk);
		this.lineAdvance += pChunk.getAdvance();
		this.lineHeight = Math.max(this.lineHeight, pChunk.getHeight());
		this.lineDescent = Math.max(this.lineDescent, pChunk.getDescent());
		this.lineText.append(pChunk.getText());
	}
}
