/*
 * Plain holder for one example entry: a kind-of label, a meaning, and the pair of texts in enText
 * and viText, plus the two flags visiable and isSelect.
 */
package com.torradex.models.databases.dictionary;

public class Example {
	private String kindOf, mean, enText, viText;
	/**
	 * Both flags start false because the constructor leaves them unset; only their setters change
	 * them.
	 */
	private boolean visiable, isSelect;

	public Example(String kindOf, String mean, String enText, String viText) {
		super();
		this.kindOf = kindOf;
		this.mean = mean;
		this.enText = enText;
		this.viText = viText;
	}

	public String getKindOf() {
		return kindOf;
	}

	public void setKindOf(String kindOf) {
		this.kindOf = kindOf;
	}

	public String getMean() {
		return mean;
	}

	public void setMean(String mean) {
		this.mean = mean;
	}

	public String getEnText() {
		return enText;
	}

	public void setEnText(String enText) {
		this.enText = enText;
	}

	public String getViText() {
		return viText;
	}

	public void setViText(String viText) {
		this.viText = viText;
	}

	public boolean isVisiable() {
		return visiable;
	}

	public void setVisiable(boolean visiable) {
		this.visiable = visiable;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
