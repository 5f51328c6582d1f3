/*
 * Keeps one shared, ordered list of categories. The list always begins with two fixed entries:
 * code "-1" at index 0, which counts every goods item, and code "0" at index 1, which counts goods
 * whose type code matches no other category. setCategoriesArray rebuilds the list and recounts it
 * from a goods list, while the add, delete and rename methods change it in place. The selected
 * category's code lives in the user preference reached through Workspace, and GoodsManager reads
 * it through selectedCategory and categoryFromId to filter goods. Every change posts an empty-key
 * notification, and selection or deletion also posts GoodsListUpdate.
 */
package com.dranefen.kaidianbao.helper;

import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.preference.Workspace;

import java.util.ArrayList;

public class CategoryManager {
	/**
	 * Created eagerly when the class loads, so the two fixed entries exist before any caller
	 * arrives.
	 */
	private static CategoryManager instance = new CategoryManager();
	/**
	 * Other code reads get(0) as the "-1" total and get(1) as the "0" fallback, so those two
	 * positions must never move.
	 */
	ArrayList<Category> _categoriesArray = new ArrayList<Category>();
	
	public static CategoryManager getInstance(){
		return instance;
 	} 
	
	private CategoryManager(){
		_categoriesArray.add(new Category("所有", "-1",0));
		_categoriesArray.add(new Category("分类","0",0)); 
	}
	
	/**
	 * Incoming entries coded "-1" or "0", compared ignoring case, are dropped so the fixed pair is
	 * never duplicated. With a null goodsArray, the other categories keep their num and the fixed
	 * entries start at 0.
	 */
	public void setCategoriesArray(ArrayList<Category> categoriesArray,ArrayList<Goods> goodsArray){
		_categoriesArray = new ArrayList<Category>();
		_categoriesArray.add(new Category("所有", "-1",0));
		_categoriesArray.add(new Category("分类","0",0)); 
		for(Category category : categoriesArray){
			if(!category.goodsTypecode.equalsIgnoreCase("-1") && !category.goodsTypecode.equalsIgnoreCase("0")){
				_categoriesArray.add(category);
			}
		}
		if(goodsArray != null){
			// Each matched item is removed from this copy, so it is counted once, by the first
			// category with its code, and what remains is the fallback count. For example, goods
			// coded A, A, B and X with categories A and B give A=2, B=1, fallback 1 and total 4.
			ArrayList<Goods> array = new ArrayList<Goods>(goodsArray);
			for(Category category : _categoriesArray){
				if(category.goodsTypecode.equalsIgnoreCase("-1")){
					category.num = goodsArray.size();
				}
				else if(!category.goodsTypecode.equalsIgnoreCase("0")){
					category.num = 0;
					// Walks backwards so that remove(i) never shifts an index still to be visited.
					for(int i = array.size() -1; i >=0 ;i--){
						Goods goods = array.get(i);
						if(category.goodsTypecode.equalsIgnoreCase(goods.goodsTypeCode)){
							category.num ++;
							array.remove(i);
						}
					}
				} 
			}
			// goods left over belong to no known category
			Category unclassifiedCategory = _categoriesArray.get(1);
			unclassifiedCategory.num = array.size();	
		}
		MyNotificationManager.manager.postNotification("");
	}
	
	public void updateCategoriesArrayWithGoodsArray(ArrayList<Goods> goodsArray){
		// This is safe to feed back in because setCategoriesArray builds a new list before reading
		// the old one, reusing each non-fixed Category object with a recomputed num.
		setCategoriesArray(_categoriesArray,goodsArray);
	}
	
	/**
	 * Returns the live list rather than a copy, so index-based edits by callers change the
	 * manager's state.
	 */
	public ArrayList<Category> categoriesArray(){
		return _categoriesArray;
	}
	
	public void addCategory(Category category){
		_categoriesArray.add(category);
		MyNotificationManager.manager.postNotification("");
	}
	
	public void  deleteCategory(Category category){ 
		int num = 0;
		// When the selected category is deleted, selection falls back to "-1" first, so the stored
		// code never names a removed category.
		Category selectedCategory = selectedCategory();
		if(selectedCategory.goodsTypecode.equalsIgnoreCase(category.goodsTypecode)){
			selectCategory("-1");
			MyNotificationManager.manager.postNotification(""); 
		}
		for(Category item : _categoriesArray){
			if(category.goodsTypecode.equalsIgnoreCase(item.goodsTypecode)){
				// Removing inside the for-each loop only works because the loop breaks at once.
				_categoriesArray.remove(item);
				num = item.num;
				break; 
			}
		} 
		// The deleted category's count is added to "unclassified", since its goods now belong to no
		// category; "all" already counts them. For example, deleting a category with 3 goods raises
		// "unclassified" by 3.
		Category unclassifiedCategory = _categoriesArray.get(1);
		unclassifiedCategory.num +=num;
		MyNotificationManager.manager.postNotification(""); 
		MyNotificationManager.manager.postNotification(NotificationKeys.GoodsListUpdate);
	}
	
	public void  updateCategory(Category category){ 
		for(Category item : _categoriesArray){
			if(category.goodsTypecode.equalsIgnoreCase(item.goodsTypecode)){
				// Only the name is copied. A name that differs only in letter case is treated as
				// unchanged and posts nothing.
				if(!item.goodsTypeName.equalsIgnoreCase(category.goodsTypeName)){
					item.goodsTypeName = category.goodsTypeName;
					MyNotificationManager.manager.postNotification(""); 
				}
				break;
			}
		} 
	}
	
	public void selectCategory(String categoryId){
		// Does nothing when the id equals the stored selection ignoring case, which keeps repeated
		// taps from reposting notifications.
		if(!categoryId.equalsIgnoreCase(Workspace.userPreference().selectedCategoryId())){
			Workspace.userPreference().setSelectedCategoryId(categoryId);
			MyNotificationManager.manager.postNotification("");
			MyNotificationManager.manager.postNotification(NotificationKeys.GoodsListUpdate);
		}
	}
	
	public void selectCategoryIndex(int categoryIndex){
		// The index refers to a position in the current list, and an index out of range throws
		// IndexOutOfBoundsException.
		Category category = _categoriesArray.get(categoryIndex);
		selectCategory(category.goodsTypecode);
	}
	
	public Category categoryFromId(String categoryId){
		// Unknown codes fall back to the index-1 "0" entry, so as long as the fixed pair is
		// present this never returns null.
		Category result = _categoriesArray.get(1);
		for(Category category : _categoriesArray){
			if(categoryId.equalsIgnoreCase(category.goodsTypecode)){
				result = category;
				break;
			}
		}
		return result;
	}
	
	public Category selectedCategory(){
		return categoryFromId(Workspace.userPreference().selectedCategoryId());
	}
 
}
