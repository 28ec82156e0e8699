package jp.obdeTia;

class Dimensions {
	float left;
	float top;
	float right;
	float bottom;
	int mode = 0;
	int flag=0;
	int kind=0;
}
