/*
 * Holds the full, user-ordered goods list and a view of it filtered by the category
 * CategoryManager reports as selected. getUIGoodsArray refreshes that view and pads it for a
 * nine-cell grid. getGood and dragGoods read the view, so a refresh must happen before them or the
 * view is still null. Deleting or updating goods recounts categories through CategoryManager,
 * while addGoods bumps counts directly, and each change posts notifications.
 */
package com.dranefen.kaidianbao.helper;

import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.notification.MyNotificationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class GoodsManager {
	private static GoodsManager instance = new GoodsManager();
	ArrayList<Goods> _goodsArray = new ArrayList<Goods>();
	/**
	 * Null until updateCurrentGoodsArray first runs. For the "-1" category it is the same object
	 * as _goodsArray, not a copy.
	 */
	ArrayList<Goods> _currentGoodsArray;
	
	public static GoodsManager getInstance(){
		return instance;
	}
	
	void updateCurrentGoodsArray(){
		Category category = CategoryManager.getInstance().selectedCategory();
		if(category.goodsTypecode.equalsIgnoreCase("-1")){
			_currentGoodsArray = _goodsArray;
		}
		else{
			_currentGoodsArray = new ArrayList<Goods>();
			// "0" selects goods whose code resolves to the fallback entry through categoryFromId,
			// meaning unknown codes as well as a literal "0".
			if(!category.goodsTypecode.equalsIgnoreCase("0")){
				for(Goods goods : _goodsArray){
					if(goods.goodsTypeCode.equalsIgnoreCase(category.goodsTypecode)){
						_currentGoodsArray.add(goods);
					}
				}
			}
			else{
				for(Goods goods : _goodsArray){
					if(CategoryManager.getInstance().categoryFromId(goods.goodsTypeCode).goodsTypecode.equalsIgnoreCase("0")){
						_currentGoodsArray.add(goods);
					}
				}
			}
		}
	}
	
	public ArrayList<Goods> getGoodsArray(){
		return _goodsArray;
	}
	
	public ArrayList<Goods> getCurrentGoodsArray(){
		return _currentGoodsArray;
	} 
	
	public ArrayList<Goods> getUIGoodsArray(){
		updateCurrentGoodsArray();
		ArrayList<Goods> goodsArray = new ArrayList<Goods>(_currentGoodsArray);
		// pad with empty slots up to a multiple of 9, always leaving at least one
		if (goodsArray.size() %9 == 0){
			goodsArray.add(null);
		}
		while(goodsArray.size() %9 != 0){
			goodsArray.add(null);
		}
		return goodsArray;
	}
	
	public Goods getGood(String id  ){

		Goods good = null;
		// Searches only the filtered view and returns null when no id matches.
		ArrayList<Goods> goodArrays = getCurrentGoodsArray();
		
		for(int i = 0; i < goodArrays.size(); i++){
			if(id.equals(goodArrays.get(i).id)){
				good = goodArrays.get(i);
				break;
			}
		}
		return good;
	}
	
	/**
	 * Goods follow the comma-separated id order, matched against the string form of each id. Ids
	 * not listed are appended after them in HashMap order, which is unspecified. Goods sharing an
	 * id keep only the last one, and a repeated id in the list is used once because it is removed
	 * after its first match.
	 */
	public void setGoodsArray(ArrayList<Goods> goodsArray,String idList){
		ArrayList<Goods> result = new ArrayList<Goods>();
		String[] idArray = idList.split(",");
		HashMap<String,Goods> goodsDic = new HashMap<String,Goods>();
		if(goodsArray == null){
			goodsArray = new ArrayList<Goods>();
		}
		for(Goods goods : goodsArray){
			goodsDic.put(""+goods.id, goods);
		}
		for(String id : idArray){
			if(!id.trim().isEmpty()){
				Goods goods = goodsDic.get(id);
				if(goods != null){
					result.add(goods);
					goodsDic.remove(id);
				}
			}
		} 
		Collection<Goods> unsortedGoods = goodsDic.values();
		for(Goods goods: unsortedGoods){
			result.add(goods);
		}
		setGoodsArray(result);
	}
	
	public void setGoodsArray(ArrayList<Goods> goodsArray){
		// Stores the reference as given. It neither recounts categories nor refreshes the filtered
		// view.
		_goodsArray = goodsArray;
		MyNotificationManager.manager.postNotification(NotificationKeys.GoodsListUpdate);
	}
	
	public void dragGoods(int fromIndex,int toIndex){
		if(fromIndex != toIndex){
			Goods fromItem = _currentGoodsArray.get(fromIndex);
			// In a filtered view, positions are mapped to full-list positions of the same items.
			// For example, with a full list of a, b, c, d and a view of b, d, dragging 0 to 1
			// removes b at 1 and inserts it at 3, giving a, c, d, b.
			if(_currentGoodsArray != _goodsArray){
				Goods toItem = _currentGoodsArray.get(toIndex);
				fromIndex = _goodsArray.indexOf(fromItem);
				toIndex = _goodsArray.indexOf(toItem);
			}

			 _goodsArray.remove(fromIndex);
			 _goodsArray.add(toIndex,fromItem); 
		}
	} 
	
	public void beginDrag(){
		
	}
	
	public void endDrag(){
		
	}
	
	public void cancelDrag(){
		
	}

	public void deleteGoods(Goods goods){ 
		for(Goods item : _goodsArray){
			// Ids are compared by string form ignoring case, and only the first match is removed.
			// Breaking right after the removal keeps the for-each loop valid.
			if((""+item.id).equalsIgnoreCase(""+goods.id)){
				_goodsArray.remove(item);
				break;
			}
		}
		CategoryManager.getInstance().updateCategoriesArrayWithGoodsArray(_goodsArray);
		MyNotificationManager.manager.postNotification(NotificationKeys.GoodsListUpdate);
	}
	
	public void updateGoods(Goods goods){
		for(int i = 0 ; i < _goodsArray.size() ; i++){
			Goods item = _goodsArray.get(i);
			if(("" + item.id).equalsIgnoreCase(""+goods.id)){
				// Replaces the object at the same position, so list order is kept while its
				// category may change, hence the recount that follows.
				_goodsArray.set(i,goods);
				break;
			}
		}
		CategoryManager.getInstance().updateCategoriesArrayWithGoodsArray(_goodsArray);
		MyNotificationManager.manager.postNotification(NotificationKeys.GoodsListUpdate);
	}
	
	public void addGoods(Goods goods){
		_goodsArray.add(goods);
		// Increments counts instead of recounting, relying on categoryFromId never returning null.
		Category category = CategoryManager.getInstance().categoryFromId(goods.goodsTypeCode);
		// Adds one to the matching category, or to "unclassified" if the code is unknown, and one to
		// the "all" count.
		category.num++;
		CategoryManager.getInstance().categoriesArray().get(0).num++;
		MyNotificationManager.manager.postNotification("");
		MyNotificationManager.manager.postNotification(NotificationKeys.GoodsListUpdate);
		MyNotificationManager.manager.postNotification(NotificationKeys.AddGoods);
	}
	
	/**
	 * The string ids follow the full list's current order and have the form setGoodsArray expects
	 * once joined with commas.
	 */
	public ArrayList<String> getGoodsIdList(){
		ArrayList<String> idList = new ArrayList<String>();
		for(Goods g : _goodsArray){
			idList.add(""+g.id);
		}
		return idList;
	}
}
