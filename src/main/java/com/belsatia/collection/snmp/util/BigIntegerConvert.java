package com.belsatia.collection.snmp.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 把两个32位的int类型的数值转换成大数值
 */
public class BigIntegerConvert { 
	 
	 
	    /**
	     * 把参数a左移32位，再与参数b进行或运算，返回结果的字符串形式
	     * 
	     * @param a may be null, treated as 0
	     * @param b also
	     */
	    public static String shiftAndOr(String a,String b) { 
	    	if(a == null){
	    		a = "0" ;
	    	}
	    	if(b == null){
	    		b = "0" ;
	    	}
	    	// Non-numeric input throws NumberFormatException. For example, a "2" and b "3" give
	    	// 8589934595.
	    	BigInteger bi = new BigInteger(a); 
	        BigInteger bi1 = new BigInteger(b); 
	        bi = bi.shiftLeft(32); 
	        bi = bi.or(bi1);
	        return bi.toString(); 
	    } 
		/**
		 * 两个大数的相加
		 */
		public static String add(String a,String b){
			if(a == null){
	    		a = "0" ;
	    	}
	    	if(b == null){
	    		b = "0" ;
	    	}
	    	BigInteger aInt = new BigInteger(a); 
	    	BigInteger bInt = new BigInteger(b); 
	    	aInt = aInt.add(bInt) ;
	    	return aInt.toString();
		}
		
	    /**
	     * 计算两个大数的百分比，结果截断取整
	     * @param a 分子
	     * @param b 除数
	     * @return %
	     */
	    public static int percent(String a,String b) {  
	    	if(a == null || b == null || "".equals(b)|| "null".equals(b) || "0".equals(b)){
	    		return 0 ;
	    	}
	    	// Truncates toward zero. For example, a "1" and b "3" give 33.
	    	BigInteger i1 = new BigInteger(a);  
	        BigInteger i2 = new BigInteger(b);  
	        BigInteger i3 = i1.multiply(new BigInteger("100"));  
	  
	        return i3.divide(i2).intValue(); 
	    }  
	    
	    /**
	     * 提供精确的除法，按指定小数位数截断。
	     * @param v1 被除数
	     * @param v2 除数
	     * @param scale 保留小数点位数
	     * @return 商
	     */
  
	    public static double div(double v1,double v2,int scale){  
	         if(scale<0){  
	            throw new IllegalArgumentException(  
	             "The scale must be a positive integer or zero");  
	         }  
	         /**
	          * BigDecimal (String val)
				将 BigDecimal 的字符串表示形式转换为 BigDecimal
	          */
	         BigDecimal b1 = new BigDecimal(Double.toString(v1));  
	         // Double.toString keeps the short decimal form, so 0.1 stays 0.1 instead of the
	         // binary expansion.
	         BigDecimal b2 = new BigDecimal(Double.toString(v2));  
	         // ROUND_DOWN truncates: 2/3 at scale 2 gives 0.66.
	         return b1.divide(b2,scale,BigDecimal.ROUND_DOWN).doubleValue();  
	    }
	    
	    /**
	     * 大数除于整数，结果取整数部分
	     */
  
	    public static int div(String a ,int b ){  
	    	if(a == null || "null".equals(a)){
	    		return 0 ;
	    	}
	    	BigDecimal a1 = new BigDecimal(a);
	    	BigDecimal b1 = BigDecimal.valueOf(b) ;
	        // Scale 0 rounding down keeps the integer part, as with "10" and 3; b of 0 throws
	        // ArithmeticException.
	        return a1.divide(b1, 0, BigDecimal.ROUND_DOWN).intValue();  
	    }
}
