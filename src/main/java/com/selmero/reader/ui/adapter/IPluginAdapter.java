package com.selmero.reader.ui.adapter;

/**
 * Marks an adapter that a plugin supplies; PluginRoute builds it with a Context constructor. The
 * host calls no member of it.
 */
public interface IPluginAdapter {
}
