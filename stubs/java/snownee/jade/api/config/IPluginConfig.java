// Stand-in for Jade 15, not the real class.
package snownee.jade.api.config;

public interface IPluginConfig {
}
