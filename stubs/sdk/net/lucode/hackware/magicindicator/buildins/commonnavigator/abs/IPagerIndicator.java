// Stand-in for MagicIndicator's IPagerIndicator: draws under the selected title of the given title row.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.ViewGroup;

public interface IPagerIndicator {
    void onPositionDataProvide(ViewGroup titleContainer);

    void onPageSelected(int position);
}
