package com.install4j.ui.mediafile;

public class MediaFileListCellRenderer {
}
