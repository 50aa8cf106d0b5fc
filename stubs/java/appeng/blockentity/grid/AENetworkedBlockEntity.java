// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.util.AECableType;
import appeng.me.helpers.ManagedGridNode;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity with one grid node, created on the first server tick after it loads. */
public class AENetworkedBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    /**
     * AE2 makes this node an in-world node with the tag name proxy when it sets this field, but
     * here the field holds createMainNode's result unchanged, with neither of those set on it.
     */
    private final IManagedGridNode mainNode = createMainNode();

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected IManagedGridNode createMainNode() {
        return new ManagedGridNode();
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Nullable
    @Override
    public IGridNode getGridNode(Direction dir) {
        IGridNode node = mainNode.getNode();
        return node != null && node.isExposedOnSide(dir) ? node : null;
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.onNextTick(() -> {
                if (!isRemoved()) {
                    onReady();
                }
            });
        }
    }

    public void onReady() {
        mainNode.create(level, worldPosition);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        mainNode.destroy();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    protected final void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        loadTag(data, registries);
    }

    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.loadFromNBT(data);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        mainNode.saveToNBT(data);
    }

    /** Would send the block entity to clients; the client view here reads it directly. */
    public void markForUpdate() {
    }

    @Nullable
    protected Item getItemFromBlockEntity() {
        return null;
    }
}
