/*
 * Before the list builds its data provider, this supplies a fresh ListDataProvider whose user
 * option carries a raised return cap, so the list's rows are limited only by that cap.
 */
package kd.taxc.tam.formplugin.draft;

import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;

/**
 * 税收底稿列表
 */
public class TamDraftListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        ListDataProvider list = new ListDataProvider();
        ListUserOption user = new ListUserOption();
        // This lifts the list's return cap to 1,000,000,000 rows.
        user.setMaxReturnData(1000000000);
        list.setListUserOption(user);
        // Setting the provider on args replaces the provider the list would otherwise create.
        args.setListDataProvider(list);
    }
}
