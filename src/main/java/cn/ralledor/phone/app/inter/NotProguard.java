package cn.ralledor.phone.app.inter;

// 不必混淆的类实现该接口
public interface NotProguard {
}
