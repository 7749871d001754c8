package com.brarano.parking.widget;

import android.support.v4.view.ViewPager;

/**
 * 一个圆点指示器的接口，同时继承了ViewPager.OnPageChangeListener接口，这样可以通过监听ViewPager的页面改变来更新圆点指示器
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

  /**
   * 设置ViewPager和当前页
   *
   * @param view
   * @param initialPosition
   */
  public void setViewPager(ViewPager view, int initialPosition);

  /**
   * 设置ViewPager
   *
   * @param view
   */
  public void setViewPager(ViewPager view);

  /**
   * 设置当前页
   *
   * @param item
   */
  public void setCurrentItem(int item);

  /**
   * 设置ViewPager页面改变监听
   *
   * @param listener
   */
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  /**
   * 刷新数据
   */
  public void notifyDataSetChanged();
}
