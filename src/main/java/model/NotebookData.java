package model;

/**
 * Data of the notebook home, held by MainSMBG (no member is read yet).
 */
public class NotebookData {
}
