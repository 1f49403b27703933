/*
 * Holds one search-history row as public fields, compared and hashed by keyword alone.
 */
package com.seltaro.yundongker.db.dao;

import com.seltaro.yundongker.beans.BaseJsonBean;

public class SearchHistoryData extends BaseJsonBean
{

    public SearchHistoryData(String keyword)
    {
      this.keyword = keyword;
    }

    public String keyword;
    public int count;
    public long createTime;
    public long updateTime;
    
    
    @Override
    public boolean equals(Object o)
    {
      if (this != o && (!(o instanceof SearchHistoryData)
          || !((SearchHistoryData) o).keyword.equals(keyword)))
      {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode()
    {
      // Uses only keyword, matching equals, so equal rows hash alike; a null keyword throws
      // NullPointerException.
      return keyword.hashCode() + 66;
    }
  }
