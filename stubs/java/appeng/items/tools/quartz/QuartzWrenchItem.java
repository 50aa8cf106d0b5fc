// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.items.tools.quartz;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;

public class QuartzWrenchItem extends Item {
    public QuartzWrenchItem(Item.Properties properties) {
        super(properties);
    }

    /** A sneaking player's wrench still reaches the block it is used on. */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }
}
