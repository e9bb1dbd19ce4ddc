package com.jh.contact.domain;

/**
 * 表情：资源id、表情代码和名称；id为0的是空位
 */
public class ChatEmoji {
	/**
	 * Zero marks an empty slot, so check it before using id as a resource.
	 */
	private int id;
	private String character;
	private String faceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
}
