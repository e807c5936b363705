/*
 * Masks chat text unless viewing is enabled. Usernames keep their first two characters, and
 * messages keep every fifteenth character and their line breaks. Masked messages are cached by
 * hash code in a map that all instances share.
 */
package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FixedSizeHashMap;

import java.util.Map;

public class VipTextProcessor implements TextProcessor {

	/**
	 * Static, so every processor reads and fills the same cache. It is keyed by String.hashCode of
	 * the original message.
	 */
	static Map<Integer, String> strMap = new FixedSizeHashMap<>(50);

	private boolean canview = CacheUtil.canViewChat();

	@Override
	public void setCanViewText(boolean isvip){
		this.canview = isvip;
	}

	@Override
	public String processUsername(String username){
		if (!canview){
			if (username !=null && username.length() > 2){
				// For example, "Alice" becomes "Al****". Names of two or fewer characters are
				// returned unchanged.
				username = username.substring(0,2) + "****";
			}
		}
		return username;
	}
	@Override
	public String processMessage(String msg){
		if (canview){
			return msg;
		}else{
			if (msg != null){
				int hashcode = msg.hashCode();
				if (strMap.containsKey(hashcode)){
					return strMap.get(hashcode);
				}else{
					StringBuffer sb = new StringBuffer();
					for (int i=0; i < msg.length(); i++){
						char c = msg.charAt(i);
						// Indexes 0, 15, 30 and so on stay visible. A 17-character message keeps
						// characters 0 and 15, and every other non-newline character becomes '*'.
						if (i % 15 == 0 ){
							sb.append(c);
						}else{
							if (c == '\n'){
								sb.append(c);
							}else{
								sb.append('*');
							}
						}
					}
					strMap.put(hashcode, sb.toString());
					return sb.toString();
				}
			}
		}
		return msg;
	}
}
