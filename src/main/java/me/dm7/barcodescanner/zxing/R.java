package me.dm7.barcodescanner.zxing;

public final class R {

    public static final class color {

        public static final int viewfinder_border = me.dm7.barcodescanner.core.R.color.viewfinder_border;
        public static final int viewfinder_laser = me.dm7.barcodescanner.core.R.color.viewfinder_laser;
        public static final int viewfinder_mask = me.dm7.barcodescanner.core.R.color.viewfinder_mask;
    }

    public static final class id {

        public static final int camera_preview = me.dm7.barcodescanner.core.R.id.camera_preview;
        public static final int view_finder_view = me.dm7.barcodescanner.core.R.id.view_finder_view;
    }

    public static final class integer {

        public static final int viewfinder_border_length = me.dm7.barcodescanner.core.R.integer.viewfinder_border_length;
        public static final int viewfinder_border_width = me.dm7.barcodescanner.core.R.integer.viewfinder_border_width;
    }

    public static final class layout {

        public static final int merge_camera_preview_view_finder = me.dm7.barcodescanner.core.R.layout.merge_camera_preview_view_finder;
    }
}
