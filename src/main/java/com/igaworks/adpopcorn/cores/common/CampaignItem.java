/*
 * Holds the image URL, name, key and quantity of one reward item, with the quantity kept as text;
 * the setters only store what they are given.
 */
package com.igaworks.adpopcorn.cores.common;

/**
 * One reward item of a campaign.
 */
public class CampaignItem {
	private String imageUrl;
	private String name;
	private String itemKey;
	private String quantity;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
