// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        Block.BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    /** Places the block; the client view leaves placing to the server. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.getLevel();
        // Vanilla also places the block on the client to predict the result, but this only answers
        // SUCCESS.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = place.getClickedPos();
        // No canPlace check for collisions or survival, unlike vanilla.
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !level.setBlock(pos, state, 11)) {
            return InteractionResult.FAIL;
        }
        CompoundTag data = place.getItemInHand().getOrDefault(DataComponents.BLOCK_ENTITY_DATA, CustomData.EMPTY).copyTag();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Lacks vanilla's rule that only operators may load data into operator-only block
        // entities.
        if (!data.isEmpty() && blockEntity != null
                && blockEntity.getType() == BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.tryParse(data.getString("id")))) {
            blockEntity.loadWithComponents(data, level.registryAccess());
            blockEntity.setChanged();
        }
        block.setPlacedBy(level, pos, state, place.getPlayer(), place.getItemInHand());
        if (!place.getPlayer().getAbilities().instabuild) {
            place.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
