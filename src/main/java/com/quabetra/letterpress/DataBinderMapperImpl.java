/*
 * Supplies a DataBinderMapper subclass whose collectDependencies builds a fresh list holding
 * exactly one androidx base adapters mapper.
 */
package com.quabetra.letterpress;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray emptyIntArray = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    List<DataBinderMapper> resultList = new ArrayList<>(1);
    resultList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return resultList;
  }
}
