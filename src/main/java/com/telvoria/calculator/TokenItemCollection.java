/*
 * Builds, once at construction, a lookup from the lowercased first character of each token key to
 * every TokenItem starting with it, longest key first. Entries come from action types with a
 * non-empty primary value, using that value and any alternate keys. Addition, subtraction,
 * multiplication, absolute, division and brackets are left out.
 */
package com.telvoria.calculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 操作数符集合
public class TokenItemCollection 
{
	// 操作数符映射 (前缀, 操作数集合)
	private Map<String, List<TokenItem>> tokenMapKeyOneChar = new HashMap<String, List<TokenItem>>();
	
	// 默认构造方法
	public TokenItemCollection()
	{		
		this.initialized();
	}
	
	// 添加到Token
	private void addItemToMap(NumberActionType actionType, String key)
	{
		TokenItem tempItem = new TokenItem(key, actionType);
		// Each token copies its action type's initial value.
		tempItem.setInitialValue(actionType.getInitialValue());
		
		// Keys are grouped by their lowercased first character, while the stored key keeps its
		// original case.
		String keyString = key.substring(0, 1).toLowerCase();
		
		if(this.tokenMapKeyOneChar.get(keyString) == null)
		{
			List<TokenItem> tokenList = new ArrayList<TokenItem>();
			tokenList.add(tempItem);
			this.tokenMapKeyOneChar.put(keyString, tokenList);
		}
		else
		{
			this.tokenMapKeyOneChar.get(keyString).add(tempItem);
		}
	}
	
	// 初始化工作
	private void initialized()
	{
		for (NumberActionType actionType : NumberActionType.values()) 
		{
			// Action types without a primary key produce no tokens, not even from their alternate
			// keys.
			if(actionType.getValue().length() == 0)
			{
				continue;
			}
			
			switch (actionType) 
			{
			// 对下面的数字符号不做任何处理
			case AdditionType:
			case SubtractionType:
			case MultiplicationType:
			case AbsoluteType:
			case DivisionType:
			case BracketsType:
				
				break;
				
			default:
				
				this.addItemToMap(actionType, actionType.getValue());
				
				// 如果还有其它的操作数符号
				if(actionType.getValue2() == null) { break; }
				
				String[] value2 = actionType.getValue2(); 
				
				if(value2 != null)	
				{
					for (String key : value2)
					{
						this.addItemToMap(actionType, key);
					}
				}
				
				break;
			}
		}
		
		// 按照字符串的长度由大到小排序
		for (String key : this.tokenMapKeyOneChar.keySet()) 
		{
			// Sorts each list by descending key length, so a scanner trying entries in order meets
			// the longest candidate first. Collections.sort is stable, so keys of equal length
			// keep their insertion order.
			Collections.sort(this.tokenMapKeyOneChar.get(key), new Comparator<TokenItem>() 
			{
				@Override
				public int compare(TokenItem s1, TokenItem s2) 
				{
					if(s1.getKey().length() == s2.getKey().length()) return 0;
					return ((s1.getKey().length() < s2.getKey().length()) ? 1 : -1);
				}
			});
		}
	}
	
	// 获取操作数符映射
	public Map<String, List<TokenItem>> getTokenMapKeyOneChar()
	{
		// Returns the live map itself, so changes made by callers affect later lookups.
		return tokenMapKeyOneChar;
	}
}
