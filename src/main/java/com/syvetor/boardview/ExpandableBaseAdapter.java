/*
 * Turns data supplied by abstract getters into Column objects, each holding a header view, a
 * footer view, and one view plus one data item per row. buildColumns, also reached through
 * refresh, clears columns and rebuilds it from getColumnCount and getItemCount. Callers still
 * holding a Column from an earlier build keep its old views and items.
 */
package com.syvetor.boardview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class ExpandableBaseAdapter
{
    public ArrayList<Column> columns=new ArrayList<Column>();
    Context context;

    public ExpandableBaseAdapter(Context context)
    {
        this.context=context;
    }
    public void buildColumns()
    {
        columns.clear();
        for (int i = 0; i <  getColumnCount(); i++) {
            ArrayList<View> views=new ArrayList<View>();
            // The views list goes into the Column before it is filled, so views added below appear
            // in column.views, because the Column keeps that same list.
            Column column = new Column(createHeaderView(context,getHeader(i),i),views,createFooterView(context,getFooter(i),i));
            for (int j = 0; j < getItemCount(i); j++) {
                // items and views grow in step, so index j in each refers to the same row.
                column.items.add(getItem(i,j));
                views.add(createItemView(context, getHeader(i), getItem(i,j), i, j));
            }
            column.locked=isColumnLocked(i);
            column.draggable=isColumnVisible(i);
            column.draggable=false;
            getHeader(i);getFooter(i);
            columns.add(column);
        }
    }

    public void refresh()
    {
        buildColumns();
    }

    public abstract int getColumnCount();
    public abstract int getItemCount(int column);

    public abstract boolean isColumnLocked(int i);
    public abstract boolean isColumnVisible(int i);
    public abstract Object getHeader(int column);
    public abstract Object getFooter(int column);
    public abstract Object getItem(int column, int item);

    public abstract View createHeaderView(Context context, Object header, int column);
    public abstract View createFooterView(Context context, Object footer, int column);
    public abstract View createItemView(Context context, Object header, Object o, int column, int item);

    public class Column
    {
        public  Boolean locked = false;
        public  ArrayList<View> views=new ArrayList<View>();
        public ArrayList<Object> items=new ArrayList<Object>();
        public View header, footer;
        public  Boolean draggable=false;
        public Column(View header, ArrayList<View> views, View footer)
        {
            this.header=header;
            this.views=views;
            this.footer=footer;
        }
    }
}
