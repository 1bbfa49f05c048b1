package com.pelsatra.reader.read.page;

import com.pelsatra.reader.read.view.PageView;

/**
 * The page loader PageView uses: chapters come from ChapterStorage when stored, otherwise from the
 * server (/index/consume/pay_single_cont), decoded with ContentCodec, stored, and laid out for the
 * view's size, all as PageLoader does it.
 */
public class NetPageLoader extends PageLoader {

    public NetPageLoader(PageView pageView) {
        super(pageView);
    }
}
