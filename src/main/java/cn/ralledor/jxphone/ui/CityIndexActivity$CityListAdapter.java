package cn.ralledor.jxphone.ui;
