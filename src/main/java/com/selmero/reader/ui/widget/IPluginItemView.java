package com.selmero.reader.ui.widget;

/**
 * Marks a list-item view that a plugin supplies; PluginRoute builds it with a Context
 * constructor. The host calls no member of it.
 */
public interface IPluginItemView {
}
