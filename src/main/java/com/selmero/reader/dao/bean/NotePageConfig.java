package com.selmero.reader.dao.bean;

/**
 * One page of a handwritten note. The note view (another package) fills and reads it; the app
 * only passes it through NoteViewHelp.
 */
public class NotePageConfig {
}
