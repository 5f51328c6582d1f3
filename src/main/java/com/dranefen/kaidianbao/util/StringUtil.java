package com.dranefen.kaidianbao.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtil {
    /**
     * 获取产品标题Title 到。处结束显示时截取
     * 
     * @param Title
     * @return
     */
    public static String getTitle(String Title) {
        // The array has one entry, so the loop never runs and only the first '。' matters.
        int[] index = { Title.indexOf("。") };
        for (int i = 1; i < index.length; i++) {
            if (index[0] == -1) {
                index[0] = index[i];
            } else {
                if (index[i] > -1) {
                    if (index[i] < index[0]) {
                        index[0] = index[i];
                    }

                }
            }
        }
        if (index[0] != -1)
            return Title.substring(0, index[0]);
        return Title;
    }
    /**
     * 显示手机号出来时中间*****显示
     * @param num
     * @return
     */
    public static String getPhoneNum(String num){
    	// replace acts on every occurrence of characters 3..7, not only that position. A string
    	// shorter than 8 characters throws.
    	return num.replace(num.substring(3, 8), "*****");
    }
    
    /**
     * 格式化金额，去掉金额中的  , 号
     * @param price
     * @return
     */
    public static String formatPrice(String price){
    	// "到店咨询" is treated as a price of 0.
    	if(price.equals("到店咨询")){
    		price="0";
    	}
        if (Strings.isNotEmpty(price)) {
            if (price.contains(",")) {
                price = price.replace(",", "");
            }
            // The Chinese format rounds to at most 3 fraction digits with a decimal point and may
            // add grouping commas, which the next line strips, whatever the device's locale.
            price = NumberFormat.getInstance(Locale.CHINA).format(Double.parseDouble(price));
            price = price.replace(",", "");
        }
        return price;
    }
    
    public static String getCard(String card){
    	String num=card.substring(0, card.length()-4);
    	// The prefix is padded with '*' to 16 characters. The loop below then masks all of the
    	// first 16.
    	while(num.length()<=15){
    		num+="*";
    	}
    	String num2=card.substring(card.length()-4, card.length());
		for(int i=0;i<16;i++){
			num=num.replace(""+num.charAt(i), "*");
		}
		num+=""+num2;
		StringBuffer tmp = new StringBuffer(num);
		for(int i=0;i<tmp.length();i++){
			// The insert shifts the string, so spaces fall after each group of 4: "**** **** ****
			// **** 1234".
			if(i==4||i==9||i==14||i==19){
				tmp.insert(i," ");
			}
		}
    	return tmp.toString();
    }
    /**
	 * 比较两个字符串是否相等,为空的情况单独判断.
	 * 1.都为空表示相等 2.只有一个为空即为不相等
	 * 
	 * @param str
	 * @param otherStr
	 * @return
	 */
	public static boolean compareString(String str, String otherStr){

		if (Strings.isEmpty(str) && Strings.isEmpty(otherStr)) {
			return true;
		} else if (Strings.isEmpty(str) || Strings.isEmpty(otherStr)) {
			return false;
		} else {
			return str.equals(otherStr);
		}
	}
	/**
	 *  返回long类型的小数点后两位
	 *  
	 * @param str
	 * @return
	 */
	public static String getNum(String str){
		// A whole long always prints ".00", and 0 prints ".00" with no leading digit.
		DecimalFormat fmt = new DecimalFormat("###.00");
		return fmt.format(Long.parseLong(str));
	}
}
