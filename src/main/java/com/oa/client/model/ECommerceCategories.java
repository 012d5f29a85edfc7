/*
 * Holds store categories in list order, each with its subcategories and an expanded flag, and maps
 * category ids to list positions so lookup by id needs no scan, while the position-based queries
 * read the list directly.
 */
package com.oa.client.model;

import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * Struct to store categories and subcategories.
 */
public class ECommerceCategories {
	
	/**
	 * Maps a category id to its index in categories; if an id is added twice, the later index
	 * wins.
	 */
	private final SparseIntArray positionIdBridge = new SparseIntArray();
	
	public ArrayList<ECommerceCategory> categories = new ArrayList<ECommerceCategory>();
	
	public void addCategory(ECommerceCategory mcat) {
		if (categories.add(mcat))
			positionIdBridge.put(mcat.id, categories.size()-1);
	}
	
	public ECommerceCategory getCategoryById(int parentId) {
		// An unknown id yields 0, so the id check below rejects whatever category sits at position
		// 0.
		int catPosition = positionIdBridge.get(parentId);
		if (categories.size()>catPosition) {
			ECommerceCategory category = categories.get(catPosition);
			if (category.id == parentId)
				return category;
		}
		return null;
	}

	/**
	 * Takes a list position, not a category id.
	 */
	public boolean categoryHasChild(int position) {
		return categories.get(position).getSubcategoriesCount()>0;
	}
	
	public boolean categoryisExpanded(int position) {
		return categories.get(position).expanded;
	}

	public static class ECommerceCategory {
		public int id;
		public String name, description;
		public ArrayList<ECommerceSubcategory> children = new ArrayList<ECommerceSubcategory>();
		public boolean expanded;
		
		public ECommerceSubcategory getSubcategory(int childPosition) {
			return children.get(childPosition);
		}

		public int getSubcategoriesCount() {
			return children.size();
		}
	}
	
	public static class ECommerceSubcategory {
		public int id, pid;
		public String name, description;
	}
}
