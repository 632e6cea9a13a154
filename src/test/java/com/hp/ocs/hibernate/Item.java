package com.hp.ocs.hibernate;

/** The caller's mapped entity (Item.hbm.xml): an id and two properties. */
public class Item {
	private Long	id;
	private String	name;
	private int		price;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
