package com.install4j.ui.mediafile;

import javax.swing.JDialog;

public class MediaFileWizard extends JDialog {
}
