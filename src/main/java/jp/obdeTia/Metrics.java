package jp.obdeTia;

class Metrics {
	int state=-1;
	int flags;
	float offsetX;
	float offsetY;
	float scale;
}
